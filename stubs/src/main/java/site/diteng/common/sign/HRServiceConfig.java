package site.diteng.common.sign;

import cn.cerc.mis.client.ServiceSign;

/** Stand-in for the platform's sign class of the HR services of exams and staff achievements: one nested class per service, one ServiceSign per method. */
public class HRServiceConfig {

    public static class SvrExamPaperBody {
        public static final ServiceSign append = new ServiceSign("SvrExamPaperBody.append");
        public static final ServiceSign delete = new ServiceSign("SvrExamPaperBody.delete");
        public static final ServiceSign download = new ServiceSign("SvrExamPaperBody.download");
        public static final ServiceSign modify = new ServiceSign("SvrExamPaperBody.modify");
        public static final ServiceSign search = new ServiceSign("SvrExamPaperBody.search");
        public static final ServiceSign searchBody = new ServiceSign("SvrExamPaperBody.searchBody");
    }

    public static class SvrExamPaperHead {
        public static final ServiceSign append = new ServiceSign("SvrExamPaperHead.append");
        public static final ServiceSign buildQrCode = new ServiceSign("SvrExamPaperHead.buildQrCode");
        public static final ServiceSign download = new ServiceSign("SvrExamPaperHead.download");
        public static final ServiceSign modify = new ServiceSign("SvrExamPaperHead.modify");
        public static final ServiceSign search = new ServiceSign("SvrExamPaperHead.search");
    }

    public static class SvrExamPaperReview {
        public static final ServiceSign loadAnswer = new ServiceSign("SvrExamPaperReview.loadAnswer");
        public static final ServiceSign modifyScore = new ServiceSign("SvrExamPaperReview.modifyScore");
    }

    public static class SvrExamSubject {
        public static final ServiceSign append = new ServiceSign("SvrExamSubject.append");
        public static final ServiceSign delete = new ServiceSign("SvrExamSubject.delete");
        public static final ServiceSign download = new ServiceSign("SvrExamSubject.download");
        public static final ServiceSign modify = new ServiceSign("SvrExamSubject.modify");
        public static final ServiceSign search = new ServiceSign("SvrExamSubject.search");
    }

    public static class SvrExamTopic {
        public static final ServiceSign append = new ServiceSign("SvrExamTopic.append");
        public static final ServiceSign delete = new ServiceSign("SvrExamTopic.delete");
        public static final ServiceSign download = new ServiceSign("SvrExamTopic.download");
        public static final ServiceSign modify = new ServiceSign("SvrExamTopic.modify");
        public static final ServiceSign search = new ServiceSign("SvrExamTopic.search");
    }

    public static class SvrExamUserAnswer {
        public static final ServiceSign append = new ServiceSign("SvrExamUserAnswer.append");
        public static final ServiceSign delete = new ServiceSign("SvrExamUserAnswer.delete");
        public static final ServiceSign download = new ServiceSign("SvrExamUserAnswer.download");
        public static final ServiceSign downloadPaper = new ServiceSign("SvrExamUserAnswer.downloadPaper");
        public static final ServiceSign modify = new ServiceSign("SvrExamUserAnswer.modify");
        public static final ServiceSign modifyScore = new ServiceSign("SvrExamUserAnswer.modifyScore");
        public static final ServiceSign search = new ServiceSign("SvrExamUserAnswer.search");
        public static final ServiceSign searchUser = new ServiceSign("SvrExamUserAnswer.searchUser");
    }

    public static class SvrStaffAchievements {
        public static final ServiceSign append = new ServiceSign("SvrStaffAchievements.append");
        public static final ServiceSign delete = new ServiceSign("SvrStaffAchievements.delete");
        public static final ServiceSign download = new ServiceSign("SvrStaffAchievements.download");
        public static final ServiceSign modify = new ServiceSign("SvrStaffAchievements.modify");
        public static final ServiceSign search = new ServiceSign("SvrStaffAchievements.search");
        public static final ServiceSign updateInfluence = new ServiceSign("SvrStaffAchievements.updateInfluence");
    }
}
