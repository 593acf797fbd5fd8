/** Stand-in for the platform's scroll pager of phone lists: the rows loaded per scroll step (all rows are shown). */
package site.diteng.common.my.forms.ui;

public class ScrollMutiPage {
    private int pageSize = 20;

    public int getPageSize() {
        return pageSize;
    }

    public ScrollMutiPage setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }
}
