-- Tables, sequences and seed rows of the application (PostgreSQL). Loaded by scripts/db-setup.

CREATE TABLE roles (
    id smallint PRIMARY KEY,
    role varchar(64) UNIQUE NOT NULL
);

CREATE TABLE user_profiles (
    id serial PRIMARY KEY,
    uid varchar(255) UNIQUE NOT NULL,
    userpassword varchar(255),
    givenname varchar(255),
    mi varchar(64),
    sn varchar(255),
    cn varchar(255),
    email varchar(255),
    studentid varchar(255),
    validated smallint DEFAULT 0,
    disabled smallint DEFAULT 0,
    deleted smallint NOT NULL DEFAULT 0,
    lastlogin timestamp,
    challenge varchar(255),
    response varchar(255),
    role_id smallint,
    viewuser boolean DEFAULT false,
    modifyuser boolean DEFAULT false,
    insertuser boolean DEFAULT false,
    deleteuser boolean DEFAULT false,
    viewclass boolean DEFAULT false,
    insertclass boolean DEFAULT false,
    modifyclass boolean DEFAULT false,
    deleteclass boolean DEFAULT false
);

CREATE TABLE classes (
    cid serial PRIMARY KEY,
    name varchar(255) UNIQUE,
    dirname varchar(255),
    instructorid integer,
    courseid varchar(255),
    deleted boolean NOT NULL DEFAULT false,
    featured boolean DEFAULT false,
    selfregister boolean DEFAULT false,
    parentid integer,
    created timestamp
);

CREATE SEQUENCE userclasses_id_seq;

CREATE TABLE user_classes (
    id integer PRIMARY KEY DEFAULT nextval('userclasses_id_seq'),
    classid integer,
    roleid smallint,
    userid integer,
    external_role varchar(255)
);

CREATE TABLE assignment (
    id serial PRIMARY KEY,
    name varchar(255),
    classid integer,
    totalpoints double precision,
    weighting double precision,
    lastmodified timestamp
);

CREATE TABLE assignment_class (
    id serial PRIMARY KEY,
    classid integer,
    assignmentid integer,
    name varchar(255),
    orderid integer,
    parentid integer,
    totalpoints double precision,
    weighting double precision,
    lastmodified timestamp
);

CREATE TABLE assignment_policy (
    assignment_class_id integer PRIMARY KEY,
    questions_scrambled boolean,
    header_text text,
    exit_text text,
    pass_feedback text,
    fail_feedback text,
    email_notified boolean,
    email varchar(255),
    show_final_grade_feedback text,
    no_final_grade_feedback text,
    "mode" integer,
    visible boolean,
    passing_score integer,
    time_limit integer,
    questions_per_page integer,
    printable boolean,
    start_authorization_required boolean,
    reworkable boolean,
    start_time timestamp,
    end_time timestamp,
    force_grade boolean,
    insession_comment integer,
    insession_answer integer,
    insession_grade boolean,
    insession_hints boolean,
    final_comment integer,
    final_answer integer,
    final_grade boolean,
    final_feedback_delayed boolean,
    final_feedback_date timestamp,
    final_pass_fail integer,
    use_lockdown boolean,
    lockdown_calculator integer,
    show_current_grade boolean,
    allow_resubmit_question boolean,
    ip_restrictions text,
    targeted boolean
);

CREATE TABLE assignment_advanced_policy (
    assignment_class_id integer,
    and_id integer,
    or_id integer,
    has boolean,
    keyword integer,
    assignment_id integer
);

CREATE TABLE assignment_mastery_policy (
    assignment_class_id integer,
    complete_group_id integer,
    before_group_id integer
);

CREATE TABLE assignment_mastery_penalty (
    assignment_class_id integer,
    group_id integer,
    wrong_answers_allowed integer
);

CREATE TABLE assignment_permission (
    id serial PRIMARY KEY,
    userid integer,
    assignmentid integer,
    actionallowed integer,
    authorizinguserid integer,
    permissiondate timestamp,
    UNIQUE (userid, assignmentid)
);

CREATE TABLE testrecord (
    id serial PRIMARY KEY,
    userid integer,
    classid integer,
    assignmentid integer,
    mode integer,
    active boolean,
    start timestamp,
    lastaction timestamp,
    edited timestamp,
    expiry timestamp,
    duration bigint,
    gradetype integer,
    passfail boolean,
    passingscore integer,
    externaldata text,
    fullygraded boolean,
    gradeproperties text,
    lastquestionworked integer,
    proctor varchar(255),
    remoteaddress varchar(64),
    score real
);

CREATE TABLE answersheetitem (
    id serial PRIMARY KEY,
    tblocation text,
    topic integer,
    question integer,
    questiongroup integer,
    questionref integer,
    serializedresponse text,
    serializedversion text,
    grade real,
    "comment" text,
    weighting integer,
    questiontype varchar(64),
    searchableresponsestring text,
    testrecordid integer,
    questionindex integer,
    wrong boolean
);

CREATE TABLE answersheetitemgrade (
    id serial PRIMARY KEY,
    answersheetitemid integer REFERENCES answersheetitem(id) ON DELETE CASCADE,
    grade real,
    message text,
    graderid integer,
    gradedate timestamp
);

CREATE TABLE question (
    id serial PRIMARY KEY,
    mode varchar(64),
    mode_description varchar(255),
    name varchar(255),
    question_text text,
    algorithm text,
    hint text,
    "comment" text,
    info text,
    solution text,
    question_private boolean,
    deleted boolean,
    uid varchar(64),
    question_fields text,
    tags text,
    description text,
    created timestamp,
    last_modified timestamp,
    author integer,
    latest_revision integer,
    annotation text
);

CREATE TABLE questiongroup (
    id serial PRIMARY KEY,
    assignmentid integer,
    orderid integer,
    name varchar(255),
    selectcount integer,
    weighting integer
);

CREATE TABLE questiongroupmap (
    groupid integer,
    questionid integer,
    orderid integer,
    PRIMARY KEY (groupid, questionid)
);

CREATE TABLE converter (
    tblocation text,
    topic integer,
    question integer,
    question_id integer
);

CREATE TABLE snapshotgroup (
    id serial PRIMARY KEY,
    classid integer,
    name varchar(255)
);

CREATE TABLE snapshotgroupassignmentmap (
    snapshotgroupid integer,
    assignmentid integer,
    PRIMARY KEY (snapshotgroupid, assignmentid)
);

CREATE TABLE system_properties (
    key varchar(255) PRIMARY KEY,
    value text
);

-- the constants of com.tallezo.mapleta.session.Role: id = getRoleOrdinal(), role = toString()
INSERT INTO roles (id, role) VALUES
    (0, 'UNSET'), (1, 'ADMINISTRATOR'), (2, 'INSTRUCTOR'), (3, 'PROCTOR'), (4, 'STUDENT');

INSERT INTO system_properties (key, value) VALUES
    ('MaplePath', 'stubs/cas'),
    ('gatewayHomePath', '.'),
    ('schoolName', ''),
    ('maxUsers', '80'),
    ('mailDomainName', 'localhost'),
    ('mailServers', 'localhost:2525'),
    ('mailFromAddress', 'ta@localhost'),
    ('mailUserName', ''),
    ('mailPassword', ''),
    ('mailTextOnly', 'false'),
    ('timeZone', 'EST'),
    ('AuthenticationBean', 'DBSecurityServiceImpl'),
    ('ProfileImporterBean', ''),
    ('PasswordBean', 'PlainPasswordUtilsImpl'),
    ('AuthenticationBean-LoginField', ''),
    ('BB_ENABLED', 'false'),
    ('LDAP_ENABLED', 'false'),
    ('USE_MAPLENET', 'false'),
    ('MAPLENET_SERVER', ''),
    ('MAPLENET_PORT', '0'),
    ('MAPLENET_USER', 'mapleta'),
    ('MAPLENET_PASSWORD', '<MAPLENET_PASSWORD>'),
    ('MailHostBean', 'GenericMailHostImpl'),
    ('MAPLE_MAX_RESTARTS', '250'),
    ('MAPLE_MAX_SERVERS', '5'),
    ('MAPLE_CPU_LIMIT', '5000'),
    ('MAPLE_MIN_SERVERS', '3'),
    ('MAPLE_PLOT_HEIGHT', '360'),
    ('MAPLE_PLOT_WIDTH', '480'),
    ('MAPLE_RETRY_DELAY', '20'),
    ('MAPLE_TIME_LIMIT', '30'),
    ('MAPLE_SIZE_LIMIT', '100'),
    ('MAPLE_PLOT_DRIVER', 'jpeg'),
    ('IP_GROUPS', ''),
    ('MAX_UPLOAD_SIZE', '1024'),
    ('MML_STRETCHY', 'true'),
    ('USE_MATHML', 'true'),
    ('USAGE_LOG_SLEEP', '1200000'),
    ('QUESTION_CACHE_SLEEP', '60000'),
    ('QUESTION_CACHE_EXPIRY', '300000'),
    ('REQUIRE_USER_VALIDATION', 'true'),
    ('ALLOW_SELF_REGISTRATION', 'false');
