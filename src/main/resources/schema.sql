-- Tables of the HR module and of the platform parts it reads and writes. Applied at start by the host.

-- AttendanceTotalEntity
CREATE TABLE IF NOT EXISTS t_attendance_total (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10),
    YM_ int,
    HCode_ varchar(10),
    DeptCode_ varchar(28),
    Position_ varchar(20),
    WorkStatus_ int DEFAULT 0,
    CalculatePlan_ varchar(10),
    A01 decimal(18,4) DEFAULT 0.0000,
    A02 decimal(18,4) DEFAULT 0.0000,
    A03 decimal(18,4) DEFAULT 0.0000,
    A04 decimal(18,4) DEFAULT 0.0000,
    A05 decimal(18,4) DEFAULT 0.0000,
    A06 decimal(18,4) DEFAULT 0.0000,
    A07 decimal(18,4) DEFAULT 0.0000,
    A08 decimal(18,4) DEFAULT 0.0000,
    A09 decimal(18,4) DEFAULT 0.0000,
    A10 decimal(18,4) DEFAULT 0.0000,
    A11 decimal(18,4) DEFAULT 0.0000,
    A12 decimal(18,4) DEFAULT 0.0000,
    A13 decimal(18,4) DEFAULT 0.0000,
    A14 decimal(18,4) DEFAULT 0.0000,
    A15 decimal(18,4) DEFAULT 0.0000,
    A16 decimal(18,4) DEFAULT 0.0000,
    A17 decimal(18,4) DEFAULT 0.0000,
    A18 decimal(18,4) DEFAULT 0.0000,
    A19 decimal(18,4) DEFAULT 0.0000,
    A20 decimal(18,4) DEFAULT 0.0000,
    A21 decimal(18,4) DEFAULT 0.0000,
    A22 decimal(18,4) DEFAULT 0.0000,
    A23 decimal(18,4) DEFAULT 0.0000,
    A24 decimal(18,4) DEFAULT 0.0000,
    A25 decimal(18,4) DEFAULT 0.0000,
    A26 decimal(18,4) DEFAULT 0.0000,
    A27 decimal(18,4) DEFAULT 0.0000,
    A28 decimal(18,4) DEFAULT 0.0000,
    A29 decimal(18,4) DEFAULT 0.0000,
    A30 decimal(18,4) DEFAULT 0.0000,
    A31 decimal(18,4) DEFAULT 0.0000,
    A32 decimal(18,4) DEFAULT 0.0000,
    A33 decimal(18,4) DEFAULT 0.0000,
    A34 decimal(18,4) DEFAULT 0.0000,
    A35 decimal(18,4) DEFAULT 0.0000,
    A36 decimal(18,4) DEFAULT 0.0000,
    A37 decimal(18,4) DEFAULT 0.0000,
    A38 decimal(18,4) DEFAULT 0.0000,
    A39 decimal(18,4) DEFAULT 0.0000,
    A40 decimal(18,4) DEFAULT 0.0000,
    A41 decimal(18,4) DEFAULT 0.0000,
    A42 decimal(18,4) DEFAULT 0.0000,
    A43 decimal(18,4) DEFAULT 0.0000,
    A44 decimal(18,4) DEFAULT 0.0000,
    A45 decimal(18,4) DEFAULT 0.0000,
    A46 decimal(18,4) DEFAULT 0.0000,
    A47 decimal(18,4) DEFAULT 0.0000,
    A48 decimal(18,4) DEFAULT 0.0000,
    A49 decimal(18,4) DEFAULT 0.0000,
    A50 decimal(18,4) DEFAULT 0.0000,
    Remark_ varchar(100),
    UpdateUser_ varchar(10),
    UpdateDate_ datetime,
    AppUser_ varchar(10),
    AppDate_ datetime,
    PRIMARY KEY (UID_),
    UNIQUE KEY `Index1` (CorpNo_,YM_,HCode_)
) DEFAULT CHARSET=utf8mb4;

-- AttendanceTypeEntity
CREATE TABLE IF NOT EXISTS p_attendance_type (
    UID_ int NOT NULL AUTO_INCREMENT,
    corp_no_ varchar(10),
    code_ varchar(10),
    name_ varchar(30),
    short_name_ varchar(4),
    status_ int,
    remark_ varchar(100),
    update_user_ varchar(10),
    update_time_ datetime,
    create_user_ varchar(10),
    create_time_ datetime,
    version_ int,
    PRIMARY KEY (UID_),
    UNIQUE KEY `uk_corp_code` (corp_no_,code_),
    UNIQUE KEY `uk_corp_name` (corp_no_,name_)
) DEFAULT CHARSET=utf8mb4;

-- SvrAttendance: trip applications (FrmAttendance)
CREATE TABLE IF NOT EXISTS hr_travelapplication (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10) NOT NULL,
    Proposer_ varchar(10) NOT NULL,
    CusCode_ varchar(10),
    Reason_ varchar(255),
    Plan_ varchar(255),
    StartDate_ date,
    EndDate_ date,
    UpdateUser_ varchar(10),
    UpdateDate_ datetime,
    AppUser_ varchar(10),
    AppDate_ datetime,
    PRIMARY KEY (UID_),
    KEY `Index1` (CorpNo_,Proposer_,StartDate_)
) DEFAULT CHARSET=utf8mb4;

-- SvrAttendance: clock-in records (FrmAttendance.clockIn)
CREATE TABLE IF NOT EXISTS hr_attendance (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10) NOT NULL,
    Address_ varchar(255),
    Position_ varchar(50),
    Remark_ varchar(255),
    AppUser_ varchar(10),
    AppDate_ datetime,
    PRIMARY KEY (UID_),
    KEY `Index1` (CorpNo_,AppUser_,AppDate_)
) DEFAULT CHARSET=utf8mb4;

-- ExamPaperBodyEntity
CREATE TABLE IF NOT EXISTS t_exam_paper_body (
    UID_ int NOT NULL AUTO_INCREMENT,
    corp_no_ varchar(10),
    paper_code_ varchar(10),
    topic_code_ varchar(10),
    it_ int,
    franction_ decimal(18,4),
    type_ varchar(255),
    version_ int,
    create_user_ varchar(11),
    create_time_ datetime,
    update_user_ varchar(11),
    update_time_ datetime,
    PRIMARY KEY (UID_),
    UNIQUE KEY `uk_corp_paper_topic` (corp_no_,paper_code_,topic_code_),
    KEY `uk_corp_paper_it` (corp_no_,paper_code_,it_)
) DEFAULT CHARSET=utf8mb4;

-- ExamPaperHeadEntity
CREATE TABLE IF NOT EXISTS t_exam_paper_head (
    UID_ int NOT NULL AUTO_INCREMENT,
    corp_no_ varchar(10),
    subject_code_ varchar(10),
    paper_code_ varchar(10),
    name_ varchar(10),
    difficulty_degree_ int,
    limit_time_ int,
    expiration_time_ datetime,
    short_qrcode varchar(50),
    version_ int,
    create_user_ varchar(11),
    create_time_ datetime,
    update_user_ varchar(11),
    update_time_ datetime,
    PRIMARY KEY (UID_),
    UNIQUE KEY `uk_corp_paper` (corp_no_,paper_code_)
) DEFAULT CHARSET=utf8mb4;

-- ExamPaperUserEntity
CREATE TABLE IF NOT EXISTS t_exam_paper_user (
    UID_ int NOT NULL AUTO_INCREMENT,
    corp_no_ varchar(10),
    paper_code_ varchar(10),
    code_ varchar(15),
    name_ varchar(10),
    submit_time_ datetime,
    begin_time_ datetime,
    score_ decimal(18,4),
    used_time_ int,
    audit_status_ bit(1) DEFAULT b'0',
    remark_ varchar(100),
    review_user_ varchar(10),
    version_ int,
    create_user_ varchar(11),
    create_time_ datetime,
    update_user_ varchar(11),
    update_time_ datetime,
    PRIMARY KEY (UID_),
    UNIQUE KEY `uk_corp_paper_code` (corp_no_,paper_code_,code_)
) DEFAULT CHARSET=utf8mb4;

-- ExamSubjectEntity
CREATE TABLE IF NOT EXISTS t_exam_subject (
    UID_ int NOT NULL AUTO_INCREMENT,
    corp_no_ varchar(10),
    code_ varchar(10),
    name_ varchar(100),
    remark_ varchar(100),
    total_ int,
    type_ int,
    version_ int,
    create_user_ varchar(11),
    create_time_ datetime,
    update_user_ varchar(11),
    update_time_ datetime,
    PRIMARY KEY (UID_),
    UNIQUE KEY `uk_corp_code` (corp_no_,code_)
) DEFAULT CHARSET=utf8mb4;

-- ExamTopicEntity
CREATE TABLE IF NOT EXISTS t_exam_topic (
    UID_ int NOT NULL AUTO_INCREMENT,
    corp_no_ varchar(10),
    subject_code_ varchar(10),
    topic_code_ varchar(10),
    type_ int,
    title_ varchar(10),
    remark_ varchar(100),
    content_ varchar(200),
    answer_ varchar(200),
    difficulty_degree_ int,
    version_ int,
    create_user_ varchar(11),
    create_time_ datetime,
    update_user_ varchar(11),
    update_time_ datetime,
    PRIMARY KEY (UID_),
    UNIQUE KEY `uk_corp_subject_code` (corp_no_,subject_code_,topic_code_)
) DEFAULT CHARSET=utf8mb4;

-- ExamUserAnswerEntity
CREATE TABLE IF NOT EXISTS t_exam_user_answer (
    UID_ int NOT NULL AUTO_INCREMENT,
    corp_no_ varchar(10),
    code_ varchar(15),
    paper_code_ varchar(20),
    it_ int,
    remark_ varchar(100),
    answer_ text,
    audit_status_ int DEFAULT 0,
    tscore_ decimal(18,4) DEFAULT 0,
    version_ int,
    create_user_ varchar(11),
    create_time_ datetime,
    update_user_ varchar(11),
    update_time_ datetime,
    PRIMARY KEY (UID_),
    UNIQUE KEY `uk_corp_paper_code_it` (corp_no_,paper_code_,code_,it_)
) DEFAULT CHARSET=utf8mb4;

-- PAccessoryEntity
CREATE TABLE IF NOT EXISTS p_hr_accessory (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10),
    HCode_ varchar(10),
    FileName_ varchar(200),
    FileUrl_ varchar(200),
    FileType_ int,
    Describe_ varchar(100),
    UpdateUser_ varchar(10),
    UpdateDate_ datetime,
    AppUser_ varchar(10),
    AppDate_ datetime,
    PRIMARY KEY (UID_)
) DEFAULT CHARSET=utf8mb4;

-- P_salary
CREATE TABLE IF NOT EXISTS p_salary (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10),
    HCode_ varchar(10),
    ProvideMonth_ int,
    Basic_ decimal(18,4) DEFAULT 0.0000,
    Predict_ decimal(18,4) DEFAULT 0.0000,
    Performance_ decimal(18,4) DEFAULT 0.0000,
    Reality_ decimal(18,4) DEFAULT 0.0000,
    Other_ decimal(18,4) DEFAULT 0.0000,
    Remark_ varchar(100),
    UpdateUser_ varchar(10),
    UpdateDate_ datetime,
    AppUser_ varchar(10),
    AppDate_ datetime,
    PRIMARY KEY (UID_)
) DEFAULT CHARSET=utf8mb4;

-- PhrEducationEntity
CREATE TABLE IF NOT EXISTS p_hr_education (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10),
    Code_ varchar(10),
    EnterDate_ datetime,
    LeaveDate_ datetime,
    SchoolName_ varchar(30),
    SchoolAddress_ varchar(30),
    Department_ varchar(30),
    Major_ varchar(30),
    Prove_ bit(1) DEFAULT b'0',
    Remark_ varchar(100),
    UpdateDate_ datetime,
    UpdateUser_ varchar(10),
    AppDate_ datetime,
    AppUser_ varchar(10),
    PRIMARY KEY (UID_),
    KEY `Index1` (CorpNo_,Code_)
) DEFAULT CHARSET=utf8mb4;

-- PhrFamilysEntity
CREATE TABLE IF NOT EXISTS p_hr_familys (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10),
    Code_ varchar(10),
    Name_ varchar(15),
    Relation_ varchar(10),
    Age_ int DEFAULT 0,
    Gender_ int DEFAULT 0,
    Duty_ varchar(30),
    TechName_ varchar(30),
    Remark_ varchar(200),
    UpdateUser_ varchar(10),
    UpdateDate_ datetime,
    AppUser_ varchar(10),
    AppDate_ datetime,
    PRIMARY KEY (UID_),
    KEY `IX_Familys_1` (CorpNo_,Code_)
) DEFAULT CHARSET=utf8mb4;

-- PhrInsuranceEntity
CREATE TABLE IF NOT EXISTS p_hr_insurance (
    UID_ int NOT NULL AUTO_INCREMENT,
    corp_no_ varchar(10),
    ym_ int,
    type_ int,
    dept_code_ varchar(10),
    staff_code_ varchar(10),
    enterprise_ratio_ decimal(18,4),
    enterprise_amount_ decimal(18,4),
    personal_ratio_ decimal(18,4),
    personal_amount_ decimal(18,4),
    update_user_ varchar(10),
    update_date_ datetime,
    app_user_ varchar(10),
    app_date_ datetime,
    PRIMARY KEY (UID_),
    UNIQUE KEY `Index1` (corp_no_,ym_,type_,staff_code_)
) DEFAULT CHARSET=utf8mb4;

-- PhrWorkrecordEntity
CREATE TABLE IF NOT EXISTS p_hr_workrecord (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10),
    Code_ varchar(10),
    InDate_ datetime,
    LeaveDate_ datetime,
    Address_ varchar(200),
    Name_ varchar(50),
    TechName_ varchar(10),
    Pay_ decimal(18,4) DEFAULT 0.0000,
    Remark_ varchar(200),
    UpdateUser_ varchar(10),
    UpdateDate_ datetime,
    AppUser_ varchar(10),
    AppDate_ datetime,
    PRIMARY KEY (UID_),
    KEY `IX_WorkRecord_1` (CorpNo_,Code_),
    KEY `IX_WorkRecord_2` (CorpNo_,InDate_,LeaveDate_)
) DEFAULT CHARSET=utf8mb4;

-- PmemorandumEntity
CREATE TABLE IF NOT EXISTS p_memorandum (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10),
    HCode_ varchar(10),
    Title_ varchar(50),
    Date_ datetime,
    Type_ int,
    Content_ varchar(254),
    UpdateUser_ varchar(10),
    UpdateDate_ datetime,
    AppUser_ varchar(10),
    AppDate_ datetime,
    PRIMARY KEY (UID_)
) DEFAULT CHARSET=utf8mb4;

-- SalarySummaryEntity
CREATE TABLE IF NOT EXISTS t_salary_summary (
    UID_ int NOT NULL AUTO_INCREMENT,
    corp_no_ varchar(10),
    ym_ int,
    type_ int,
    dept_code_ varchar(20),
    enterprise_amount_ decimal(18,4),
    dr_acc_code_ varchar(30),
    cr_acc_code_ varchar(30),
    to_acc_ int,
    acc_no_ varchar(20),
    remark_ varchar(100),
    update_user_ varchar(10),
    update_date_ datetime,
    app_user_ varchar(10),
    app_date_ datetime,
    PRIMARY KEY (UID_),
    UNIQUE KEY `Index1` (corp_no_,ym_,type_,dept_code_)
) DEFAULT CHARSET=utf8mb4;

-- StaffAchievementEntity
CREATE TABLE IF NOT EXISTS t_staff_achievements (
    UID_ int NOT NULL AUTO_INCREMENT,
    corp_no_ varchar(10),
    staff_code_ varchar(10),
    year_ int,
    week_of_year_ int,
    day_of_week_ int,
    date_ datetime,
    open_issue_ int,
    close_issue_ int,
    version_ int,
    create_user_ varchar(10),
    update_time_ datetime,
    update_user_ varchar(10),
    create_time_ datetime,
    PRIMARY KEY (UID_),
    UNIQUE KEY `uk_corp_user_date` (corp_no_,staff_code_,date_),
    UNIQUE KEY `uk_corp_user_year_week_day` (corp_no_,staff_code_,year_,week_of_year_,day_of_week_)
) DEFAULT CHARSET=utf8mb4;

-- SalaryBasisEntity
CREATE TABLE IF NOT EXISTS t_salary_basis (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10),
    YM_ int,
    StaffCode_ varchar(10),
    DeptCode_ varchar(28),
    Position_ varchar(20),
    SalaryLevel_ varchar(10),
    EntryDate_ date,
    CalculatePlan_ varchar(10),
    Final_ bit(1) DEFAULT b'0',
    B01 decimal(18,4) DEFAULT 0.0000,
    B02 decimal(18,4) DEFAULT 0.0000,
    B03 decimal(18,4) DEFAULT 0.0000,
    B04 decimal(18,4) DEFAULT 0.0000,
    B05 decimal(18,4) DEFAULT 0.0000,
    B06 decimal(18,4) DEFAULT 0.0000,
    B07 decimal(18,4) DEFAULT 0.0000,
    B08 decimal(18,4) DEFAULT 0.0000,
    B09 decimal(18,4) DEFAULT 0.0000,
    B10 decimal(18,4) DEFAULT 0.0000,
    B11 decimal(18,4) DEFAULT 0.0000,
    B12 decimal(18,4) DEFAULT 0.0000,
    B13 decimal(18,4) DEFAULT 0.0000,
    B14 decimal(18,4) DEFAULT 0.0000,
    B15 decimal(18,4) DEFAULT 0.0000,
    B16 decimal(18,4) DEFAULT 0.0000,
    B17 decimal(18,4) DEFAULT 0.0000,
    B18 decimal(18,4) DEFAULT 0.0000,
    B19 decimal(18,4) DEFAULT 0.0000,
    B20 decimal(18,4) DEFAULT 0.0000,
    B21 decimal(18,4) DEFAULT 0.0000,
    B22 decimal(18,4) DEFAULT 0.0000,
    B23 decimal(18,4) DEFAULT 0.0000,
    B24 decimal(18,4) DEFAULT 0.0000,
    B25 decimal(18,4) DEFAULT 0.0000,
    B26 decimal(18,4) DEFAULT 0.0000,
    B27 decimal(18,4) DEFAULT 0.0000,
    B28 decimal(18,4) DEFAULT 0.0000,
    B29 decimal(18,4) DEFAULT 0.0000,
    B30 decimal(18,4) DEFAULT 0.0000,
    Remark_ varchar(100),
    UpdateUser_ varchar(10),
    UpdateDate_ datetime,
    AppUser_ varchar(10),
    AppDate_ datetime,
    PRIMARY KEY (UID_),
    UNIQUE KEY `Index1` (CorpNo_,YM_,StaffCode_)
) DEFAULT CHARSET=utf8mb4;

-- SalaryCalculateEntity
CREATE TABLE IF NOT EXISTS t_salary_calculate (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10),
    Index_ int DEFAULT 0,
    CalculatePlan_ varchar(10),
    YM_ int,
    HCode_ varchar(10),
    DeptCode_ varchar(28),
    Position_ varchar(20),
    SalaryLevel_ varchar(10),
    EntryDate_ datetime,
    WorkStatus_ int DEFAULT 0,
    ContractType_ int DEFAULT 0,
    PayableSalary_ decimal(18,4) DEFAULT 0.0000,
    ActualSalary_ decimal(18,4) DEFAULT 0.0000,
    Payoff_ bit(1) DEFAULT b'0',
    S01 decimal(18,4) DEFAULT 0.0000,
    S02 decimal(18,4) DEFAULT 0.0000,
    S03 decimal(18,4) DEFAULT 0.0000,
    S04 decimal(18,4) DEFAULT 0.0000,
    S05 decimal(18,4) DEFAULT 0.0000,
    S06 decimal(18,4) DEFAULT 0.0000,
    S07 decimal(18,4) DEFAULT 0.0000,
    S08 decimal(18,4) DEFAULT 0.0000,
    S09 decimal(18,4) DEFAULT 0.0000,
    S10 decimal(18,4) DEFAULT 0.0000,
    S11 decimal(18,4) DEFAULT 0.0000,
    S12 decimal(18,4) DEFAULT 0.0000,
    S13 decimal(18,4) DEFAULT 0.0000,
    S14 decimal(18,4) DEFAULT 0.0000,
    S15 decimal(18,4) DEFAULT 0.0000,
    S16 decimal(18,4) DEFAULT 0.0000,
    S17 decimal(18,4) DEFAULT 0.0000,
    S18 decimal(18,4) DEFAULT 0.0000,
    S19 decimal(18,4) DEFAULT 0.0000,
    S20 decimal(18,4) DEFAULT 0.0000,
    S21 decimal(18,4) DEFAULT 0.0000,
    S22 decimal(18,4) DEFAULT 0.0000,
    S23 decimal(18,4) DEFAULT 0.0000,
    S24 decimal(18,4) DEFAULT 0.0000,
    S25 decimal(18,4) DEFAULT 0.0000,
    S26 decimal(18,4) DEFAULT 0.0000,
    S27 decimal(18,4) DEFAULT 0.0000,
    S28 decimal(18,4) DEFAULT 0.0000,
    S29 decimal(18,4) DEFAULT 0.0000,
    S30 decimal(18,4) DEFAULT 0.0000,
    S31 decimal(18,4) DEFAULT 0.0000,
    S32 decimal(18,4) DEFAULT 0.0000,
    S33 decimal(18,4) DEFAULT 0.0000,
    S34 decimal(18,4) DEFAULT 0.0000,
    S35 decimal(18,4) DEFAULT 0.0000,
    S36 decimal(18,4) DEFAULT 0.0000,
    S37 decimal(18,4) DEFAULT 0.0000,
    S38 decimal(18,4) DEFAULT 0.0000,
    S39 decimal(18,4) DEFAULT 0.0000,
    S40 decimal(18,4) DEFAULT 0.0000,
    S41 decimal(18,4) DEFAULT 0.0000,
    S42 decimal(18,4) DEFAULT 0.0000,
    S43 decimal(18,4) DEFAULT 0.0000,
    S44 decimal(18,4) DEFAULT 0.0000,
    S45 decimal(18,4) DEFAULT 0.0000,
    S46 decimal(18,4) DEFAULT 0.0000,
    S47 decimal(18,4) DEFAULT 0.0000,
    S48 decimal(18,4) DEFAULT 0.0000,
    S49 decimal(18,4) DEFAULT 0.0000,
    S50 decimal(18,4) DEFAULT 0.0000,
    Remark_ varchar(100),
    UpdateUser_ varchar(10),
    UpdateDate_ datetime,
    AppUser_ varchar(10),
    AppDate_ datetime,
    PRIMARY KEY (UID_),
    UNIQUE KEY `Index1` (CorpNo_,YM_,HCode_)
) DEFAULT CHARSET=utf8mb4;

-- SalaryCalculatePlanEntity
CREATE TABLE IF NOT EXISTS t_salary_calculate_plan (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10),
    Code_ varchar(28),
    Name_ varchar(30),
    Used_ int DEFAULT 1,
    Remark_ varchar(100),
    UpdateUser_ varchar(10),
    UpdateDate_ datetime,
    AppUser_ varchar(10),
    AppDate_ datetime,
    IsDefault_ bit(1) DEFAULT b'0',
    PRIMARY KEY (UID_),
    UNIQUE KEY `Index1` (CorpNo_,Code_)
) DEFAULT CHARSET=utf8mb4;

-- SalaryCalculatePlanPermissionEntity
CREATE TABLE IF NOT EXISTS t_salary_calculate_plan_permission (
    UID_ int NOT NULL AUTO_INCREMENT,
    corp_no_ varchar(10),
    calculate_code_ varchar(28),
    user_code_ varchar(10),
    app_user_ varchar(10),
    app_date_ datetime,
    PRIMARY KEY (UID_),
    UNIQUE KEY `unique_index_` (corp_no_,calculate_code_,user_code_)
) DEFAULT CHARSET=utf8mb4;

-- SalaryDeductEntity
CREATE TABLE IF NOT EXISTS t_salary_deduct (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10),
    It_ int DEFAULT 1,
    Code_ varchar(10),
    Name_ varchar(30),
    Used_ int DEFAULT 1,
    Remark_ varchar(100),
    UpdateUser_ varchar(10),
    UpdateDate_ datetime,
    AppUser_ varchar(10),
    AppDate_ datetime,
    PRIMARY KEY (UID_),
    UNIQUE KEY `Index1_` (CorpNo_,Code_),
    KEY `Index2_` (CorpNo_,Name_)
) DEFAULT CHARSET=utf8mb4;

-- SalaryLevelEntity
CREATE TABLE IF NOT EXISTS t_salary_level (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10),
    Code_ varchar(10),
    Name_ varchar(30),
    CalculatePlan_ varchar(10),
    Used_ int DEFAULT 1,
    L01 decimal(18,4) DEFAULT 0.0000,
    L02 decimal(18,4) DEFAULT 0.0000,
    L03 decimal(18,4) DEFAULT 0.0000,
    L04 decimal(18,4) DEFAULT 0.0000,
    L05 decimal(18,4) DEFAULT 0.0000,
    L06 decimal(18,4) DEFAULT 0.0000,
    L07 decimal(18,4) DEFAULT 0.0000,
    L08 decimal(18,4) DEFAULT 0.0000,
    L09 decimal(18,4) DEFAULT 0.0000,
    L10 decimal(18,4) DEFAULT 0.0000,
    L11 decimal(18,4) DEFAULT 0.0000,
    L12 decimal(18,4) DEFAULT 0.0000,
    L13 decimal(18,4) DEFAULT 0.0000,
    L14 decimal(18,4) DEFAULT 0.0000,
    L15 decimal(18,4) DEFAULT 0.0000,
    L16 decimal(18,4) DEFAULT 0.0000,
    L17 decimal(18,4) DEFAULT 0.0000,
    L18 decimal(18,4) DEFAULT 0.0000,
    L19 decimal(18,4) DEFAULT 0.0000,
    L20 decimal(18,4) DEFAULT 0.0000,
    Remark_ varchar(100),
    UpdateUser_ varchar(10),
    UpdateDate_ datetime,
    AppUser_ varchar(10),
    AppDate_ datetime,
    PRIMARY KEY (UID_),
    UNIQUE KEY `Index1` (CorpNo_,Code_)
) DEFAULT CHARSET=utf8mb4;

-- SalaryMonthDeductEntity
CREATE TABLE IF NOT EXISTS t_salary_month_deduct (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10),
    YM_ int,
    StaffCode_ varchar(28),
    DeptCode_ varchar(28),
    Code_ varchar(10),
    Amount_ decimal(18,4) DEFAULT 0.0000,
    Final_ bit(1) DEFAULT b'0',
    Source_ int DEFAULT 0,
    IsDeductTax_ bit(1) DEFAULT b'1',
    Used_ int DEFAULT 0,
    Remark_ varchar(100),
    ManageNo_ varchar(58),
    UpdateUser_ varchar(10),
    UpdateDate_ datetime,
    AppUser_ varchar(10),
    AppDate_ datetime,
    PRIMARY KEY (UID_),
    KEY `Index1` (CorpNo_,YM_,StaffCode_)
) DEFAULT CHARSET=utf8mb4;

-- SalaryTaxRateEntity
CREATE TABLE IF NOT EXISTS t_salary_taxrate (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10),
    Level_ int,
    Amount_ decimal(18,4) DEFAULT 0.0000,
    DeductAmount_ decimal(18,4) DEFAULT 0.0000,
    TaxRate_ decimal(18,4) DEFAULT 0.0000,
    Used_ int DEFAULT 1,
    Remark_ varchar(100),
    UpdateUser_ varchar(10),
    UpdateDate_ datetime,
    AppUser_ varchar(10),
    AppDate_ datetime,
    PRIMARY KEY (UID_),
    UNIQUE KEY `Index` (CorpNo_,Level_)
) DEFAULT CHARSET=utf8mb4;

-- AccountingObjEntity
CREATE TABLE IF NOT EXISTS ac_accounting_obj (
    UID_ int NOT NULL AUTO_INCREMENT,
    corp_no_ varchar(10),
    code_ varchar(20),
    name_ varchar(50),
    obj_type_ int,
    PRIMARY KEY (UID_),
    UNIQUE KEY `Index1` (corp_no_,code_)
) DEFAULT CHARSET=utf8mb4;

-- Acctype2Entity
CREATE TABLE IF NOT EXISTS acctype2 (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10),
    Code_ varchar(20),
    Name_ varchar(50),
    PRIMARY KEY (UID_),
    UNIQUE KEY `Index1` (CorpNo_,Code_)
) DEFAULT CHARSET=utf8mb4;

-- CustomFieldEntity
CREATE TABLE IF NOT EXISTS t_custom_field (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10),
    TCode_ varchar(30),
    TName_ varchar(30),
    CalculatePlan_ varchar(10),
    FCode_ varchar(30),
    FName_ varchar(30),
    Col_ int DEFAULT 0,
    It_ int DEFAULT 0,
    Property_ int DEFAULT 0,
    Enable_ int DEFAULT 0,
    Symbol_ int DEFAULT 0,
    MaxValue_ decimal(18,4) DEFAULT -1,
    BindingDate_ int DEFAULT 0,
    Formula_ varchar(255),
    Remark_ varchar(100),
    UpdateDate_ datetime,
    UpdateUser_ varchar(10),
    AppDate_ datetime,
    AppUser_ varchar(10),
    PRIMARY KEY (UID_),
    KEY `Index1` (CorpNo_,TCode_,CalculatePlan_,FCode_)
) DEFAULT CHARSET=utf8mb4;

-- DeptEntity
CREATE TABLE IF NOT EXISTS dept (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10),
    Code_ varchar(28),
    Name_ varchar(50),
    PCode_ varchar(28),
    Remark_ varchar(100),
    Disable_ bit(1) DEFAULT b'0',
    Depute_ bit(1) DEFAULT b'0',
    MakeDept_ bit(1) DEFAULT b'0',
    fleet_ bit(1) DEFAULT b'0',
    EfficiencyCoefficient_ decimal(18,4) DEFAULT 1,
    contacts_ varchar(30),
    phone_num_ varchar(20),
    affiliated_type_ int,
    Assignee_ varchar(10),
    CalType_ int,
    ProcCode_ varchar(10),
    PersonMachineryNum_ decimal(18,4),
    Positions_ varchar(255),
    UpdateDate_ datetime,
    UpdateUser_ varchar(10),
    AppDate_ datetime,
    AppUser_ varchar(10),
    PRIMARY KEY (UID_),
    UNIQUE KEY `Index1` (CorpNo_,Code_)
) DEFAULT CHARSET=utf8mb4;

-- ImportFileEntity
CREATE TABLE IF NOT EXISTS s_import_file (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10),
    MenuCode_ varchar(50),
    FileName_ varchar(100),
    AssociateData_ text,
    UpdateDate_ datetime,
    UpdateUser_ varchar(10),
    AppDate_ datetime,
    AppUser_ varchar(10),
    PRIMARY KEY (UID_)
) DEFAULT CHARSET=utf8mb4;

-- QRCodeEntity
CREATE TABLE IF NOT EXISTS s_qrcode (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10),
    Code_ varchar(20),
    Name_ varchar(80),
    Data_ text,
    Class_ varchar(50),
    ExpirationTime_ datetime,
    PRIMARY KEY (UID_),
    UNIQUE KEY `Index1` (Code_)
) DEFAULT CHARSET=utf8mb4;

-- UserInfoEntity
CREATE TABLE IF NOT EXISTS s_userinfo (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10),
    Code_ varchar(10),
    Name_ varchar(30),
    Mobile_ varchar(20),
    SuperUser_ bit(1) DEFAULT b'0',
    PRIMARY KEY (UID_),
    UNIQUE KEY `Index1` (Code_)
) DEFAULT CHARSET=utf8mb4;

-- CusInfoEntity
CREATE TABLE IF NOT EXISTS cusinfo (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10),
    Code_ varchar(10),
    Name_ varchar(80),
    ShortName_ varchar(30),
    PRIMARY KEY (UID_),
    UNIQUE KEY `Index1` (CorpNo_,Code_)
) DEFAULT CHARSET=utf8mb4;

-- PhrEntity
CREATE TABLE IF NOT EXISTS p_hr (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10),
    Code_ varchar(10),
    Name_ varchar(30),
    Position_ varchar(10),
    DeptCode_ varchar(28),
    Mobile_ varchar(20),
    EntryDate_ datetime,
    ChangeDate_ datetime,
    ContractEndDate_ datetime,
    QuitDate_ datetime,
    WorkStatus_ int DEFAULT 0,
    SeniorManage_ bit(1) DEFAULT b'0',
    IDNumber_ varchar(18),
    IDAddress_ varchar(100),
    Address_ varchar(100),
    Nation_ varchar(20),
    Education_ varchar(20),
    IsMarry_ int DEFAULT -1,
    Contact_ varchar(30),
    ContactNumber_ varchar(20),
    BankName_ varchar(50),
    AccountBank_ varchar(50),
    AccountNo_ varchar(30),
    Remark_ varchar(255),
    Gender_ int DEFAULT 0,
    BirthDate_ datetime,
    Age_ int,
    WorkAge_ decimal(18,4),
    ProbationDudect_ decimal(18,4),
    InsuranceStatus_ varchar(20),
    PaymentBase_ decimal(18,4),
    UnEmployPaymentBase_ decimal(18,4),
    MedicalPaymentBase_ decimal(18,4),
    BirthPaymentBase_ decimal(18,4),
    JobInjuryPaymentBase_ decimal(18,4),
    AccumulationPaymentBase_ decimal(18,4),
    ContractType_ int DEFAULT 0,
    Coefficient_ decimal(18,4) DEFAULT 1,
    CalculatePlan_ varchar(10),
    SalaryLevel_ varchar(10),
    ObjCode_ varchar(20),
    UpdateDate_ datetime,
    UpdateUser_ varchar(10),
    AppDate_ datetime,
    AppUser_ varchar(10),
    PRIMARY KEY (UID_),
    UNIQUE KEY `Index1` (CorpNo_,Code_)
) DEFAULT CHARSET=utf8mb4;

-- PhrPositionEntity
CREATE TABLE IF NOT EXISTS p_hr_position (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10),
    Code_ varchar(10),
    Name_ varchar(30),
    PostCoefficient_ decimal(18,4) DEFAULT 1,
    Enable_ bit(1) DEFAULT b'1',
    Remark_ varchar(100),
    UpdateDate_ datetime,
    UpdateUser_ varchar(10),
    AppDate_ datetime,
    AppUser_ varchar(10),
    PRIMARY KEY (UID_),
    UNIQUE KEY `Index1` (CorpNo_,Code_)
) DEFAULT CHARSET=utf8mb4;

-- len(): SvrStaffMan's code rule calls it; MariaDB has no such function
CREATE FUNCTION IF NOT EXISTS len(s TEXT) RETURNS INT DETERMINISTIC RETURN CHAR_LENGTH(s);

-- Tables that only services' SQL names
CREATE TABLE IF NOT EXISTS t_salary_dept_acc (
    UID_ int NOT NULL AUTO_INCREMENT,
    corp_no_ varchar(10) NOT NULL,
    dept_code_ varchar(28) NOT NULL,
    dr_acc_code_ varchar(20),
    cr_pension_code_ varchar(20),
    cr_unemployment_code_ varchar(20),
    cr_medical_code_ varchar(20),
    cr_birth_code_ varchar(20),
    cr_injury_code_ varchar(20),
    cr_housing_code_ varchar(20),
    PRIMARY KEY (UID_),
    UNIQUE KEY `Index1` (corp_no_,dept_code_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS s_issue_info (
    UID_ int NOT NULL AUTO_INCREMENT,
    corp_no_ varchar(10) NOT NULL,
    task_ bit(1) DEFAULT b'0',
    assignee_ varchar(30),
    change_date_ datetime,
    practical_time_ datetime,
    PRIMARY KEY (UID_)
) DEFAULT CHARSET=utf8mb4;

-- Platform tables of the stand-ins
CREATE TABLE IF NOT EXISTS s_history (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10) NOT NULL,
    UserCode_ varchar(10),
    Level_ int,
    Log_ varchar(500),
    AppDate_ datetime,
    PRIMARY KEY (UID_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS s_tbno (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10) NOT NULL,
    TB_ varchar(10) NOT NULL,
    YM_ varchar(4) NOT NULL,
    MaxNo_ int NOT NULL DEFAULT 0,
    PRIMARY KEY (UID_),
    UNIQUE KEY `Index1` (CorpNo_,TB_,YM_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ac_voucher_h (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10) NOT NULL,
    TBNo_ varchar(20) NOT NULL,
    TB_ varchar(10),
    TBDate_ datetime,
    Subject_ varchar(100),
    AccType_ int,
    Status_ int,
    AppUser_ varchar(10),
    AppDate_ datetime,
    PRIMARY KEY (UID_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ac_voucher_b (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10) NOT NULL,
    TBNo_ varchar(20) NOT NULL,
    It_ int,
    DrCr_ int,
    AccCode_ varchar(20),
    Amount_ decimal(18,4),
    Desc_ varchar(200),
    PRIMARY KEY (UID_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS pdm_image (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10) NOT NULL,
    SrcType_ varchar(30) NOT NULL,
    Source_ varchar(30) NOT NULL,
    OwnerPage_ varchar(50),
    FileId_ varchar(255) NOT NULL,
    AppUser_ varchar(10),
    AppDate_ datetime,
    PRIMARY KEY (UID_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_proc_depute_b (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10) NOT NULL,
    TBNo_ varchar(20),
    It_ int,
    TBDate_ datetime,
    DeptCode_ varchar(28),
    PartCode_ varchar(30),
    Desc_ varchar(100),
    Spec_ varchar(100),
    ProcCode_ varchar(10),
    Unit_ varchar(10),
    Num_ decimal(18,4),
    OriUP_ decimal(18,4),
    Remark_ varchar(100),
    PRIMARY KEY (UID_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS s_vine_options (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10) NOT NULL,
    Code_ varchar(50) NOT NULL,
    Name_ varchar(80),
    Value_ varchar(255),
    UpdateUser_ varchar(10),
    UpdateDate_ datetime,
    PRIMARY KEY (UID_),
    UNIQUE KEY `Index1` (CorpNo_,Code_)
) DEFAULT CHARSET=utf8mb4;

-- Piece-work rows of the production module (read by SvrStaffMan.delete: a staff member with piece-work is kept)
CREATE TABLE IF NOT EXISTS WorkPiece (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10) NOT NULL,
    HCode_ varchar(10),
    PRIMARY KEY (UID_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS workpiecehr (
    UID_ int NOT NULL AUTO_INCREMENT,
    CorpNo_ varchar(10) NOT NULL,
    HCode_ varchar(10),
    PRIMARY KEY (UID_)
) DEFAULT CHARSET=utf8mb4;
