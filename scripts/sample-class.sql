-- A class to enter as a student: "Sample Class" (course id SAMPLE101) with an instructor (teacher/teacher),
-- a proctor (proctor/proctor) and one assignment of each kind, made of numeric, multiple choice, formula,
-- essay and list questions. Load it into a database made by scripts/db-setup:
--   psql -h localhost -U ta -d ta -f scripts/sample-class.sql
-- Assignment class ids (testId of a launch): 901 Proctored Test, 902 Homework, 903 Practice, 904 Study Session.

INSERT INTO user_profiles (id, uid, userpassword, givenname, sn, cn, email, validated, role_id) VALUES
    (901, 'teacher', 'teacher', 'Tess', 'Teacher', 'Tess Teacher', 'teacher@localhost', 1, 2),
    (902, 'proctor', 'proctor', 'Pat', 'Proctor', 'Pat Proctor', 'proctor@localhost', 1, 3);

INSERT INTO classes (cid, name, dirname, instructorid, courseid, created) VALUES
    (901, 'Sample Class', 'sample', 901, 'SAMPLE101', now());

INSERT INTO user_classes (classid, roleid, userid) VALUES (901, 2, 901), (901, 3, 902);

INSERT INTO question (id, mode, mode_description, name, question_text, hint, solution, question_fields, deleted,
        question_private, uid, created, last_modified, author) VALUES
    (901, 'Numeric', 'Numeric', 'Sum', 'What is 7 + 5?', 'Count on from 7.;;', '7 + 5 = 12.',
        'answer.num=12@answer.units=@showUnits=false@grading=exact_value@', false, false, 'sample-901', now(), now(), 901),
    (902, 'Multiple Choice', 'Multiple Choice', 'Planet', 'Which planet is closest to the sun?',
        'It is also the smallest planet.;;', 'Mercury.',
        'choice.1=Venus@choice.2=Mercury@choice.3=Mars@answer=2@', false, false, 'sample-902', now(), now(), 901),
    (903, 'Formula', 'Formula', 'Derivative', 'Differentiate x^3 + x with respect to x.',
        'The derivative of x^n is n*x^(n-1).;;Differentiate each term on its own.;;', '3*x^2 + 1',
        'answer=3*x^2+1@', false, false, 'sample-903', now(), now(), 901),
    (904, 'Essay', 'Essay', 'Sky', 'Explain in a few sentences why the sky is blue.', NULL, NULL,
        '', false, false, 'sample-904', now(), now(), 901),
    (905, 'List', 'List', 'Colour', 'Name one primary colour of light.', NULL, 'Red, green or blue.',
        'answer.1=red@credit.1=1@answer.2=green@credit.2=1@answer.3=blue@credit.3=1@', false, false,
        'sample-905', now(), now(), 901),
    (906, 'Numeric', 'Numeric', 'Product', 'What is 6 times 7?', 'Six sevens.;;Double 21.;;', '6 * 7 = 42.',
        'answer.num=42@answer.units=@showUnits=false@grading=exact_value@', false, false, 'sample-906', now(), now(), 901);

INSERT INTO assignment (id, name, classid, totalpoints, weighting, lastmodified) VALUES
    (901, 'Proctored Test', 901, 5, 1, now()),
    (902, 'Homework', 901, 5, 1, now()),
    (903, 'Practice', 901, 4, 1, now()),
    (904, 'Study Session', 901, 3, 1, now());

INSERT INTO assignment_class (id, classid, assignmentid, name, orderid, totalpoints, weighting, lastmodified) VALUES
    (901, 901, 901, 'Proctored Test', 1, 5, 1, now()),
    (902, 901, 902, 'Homework', 2, 5, 1, now()),
    (903, 901, 903, 'Practice', 3, 4, 1, now()),
    (904, 901, 904, 'Study Session', 4, 3, 1, now());

-- one group per question, one question drawn from each
INSERT INTO questiongroup (id, assignmentid, orderid, name, selectcount, weighting) VALUES
    (901, 901, 1, 'Sum', 1, 1), (902, 901, 2, 'Planet', 1, 1), (903, 901, 3, 'Derivative', 1, 1),
    (904, 901, 4, 'Sky', 1, 1), (905, 901, 5, 'Colour', 1, 1),
    (906, 902, 1, 'Sum', 1, 1), (907, 902, 2, 'Planet', 1, 1), (908, 902, 3, 'Derivative', 1, 1),
    (909, 902, 4, 'Colour', 1, 1), (910, 902, 5, 'Sky', 1, 1),
    (911, 903, 1, 'Sum', 1, 1), (912, 903, 2, 'Planet', 1, 1), (913, 903, 3, 'Derivative', 1, 1),
    (914, 903, 4, 'Colour', 1, 1),
    (915, 904, 1, 'Planet', 1, 1), (916, 904, 2, 'Derivative', 1, 1), (917, 904, 3, 'Product', 1, 1);

INSERT INTO questiongroupmap (groupid, questionid, orderid) VALUES
    (901, 901, 1), (902, 902, 1), (903, 903, 1), (904, 904, 1), (905, 905, 1),
    (906, 901, 1), (907, 902, 1), (908, 903, 1), (909, 905, 1), (910, 904, 1),
    (911, 901, 1), (912, 902, 1), (913, 903, 1), (914, 905, 1),
    (915, 902, 1), (916, 903, 1), (917, 906, 1);

-- modes: 0 proctored, 1 homework/quiz, 2 practice, 4 study session; feedback policies: 0 always, 2 when wrong
INSERT INTO assignment_policy (assignment_class_id, questions_scrambled, header_text, exit_text, email_notified, email,
        "mode", visible, passing_score, time_limit, questions_per_page, printable, start_authorization_required,
        reworkable, force_grade, insession_comment, insession_answer, insession_grade, insession_hints,
        final_comment, final_answer, final_grade, final_feedback_delayed, final_pass_fail, use_lockdown,
        lockdown_calculator, show_current_grade, allow_resubmit_question, ip_restrictions, targeted) VALUES
    (901, false, '', 'Thank you: your test has been recorded.', false, '', 0, true, 0, 60, 1, false, true,
        false, false, 0, 2, true, false, 0, 2, true, false, 4, false, 0, false, true, '', false),
    (902, false, '', 'Your homework has been recorded.', true, 'teacher@localhost', 1, true, 0, -1, 1, false, false,
        true, false, 0, 2, true, false, 0, 2, true, false, 4, false, 0, true, true, '', false),
    (903, false, '', 'This practice was not recorded.', false, '', 2, true, 0, -1, 1, false, false,
        false, false, 0, 2, true, true, 0, 2, true, false, 4, false, 0, false, true, '', false),
    (904, false, '', '', false, '', 4, true, 0, -1, 1, false, false,
        false, false, 0, 2, true, true, 0, 2, true, false, 4, false, 0, false, true, '', false);
