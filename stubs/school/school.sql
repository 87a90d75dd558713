-- Sample data of the stand-in school web service (stubs/school/school/SchoolService.java).
-- One parent (rsharma / parent123) with two children in session 2026-2027, the first of them also
-- enrolled in 2025-2026; one teacher (mverma / teacher123).
CREATE TABLE account(username VARCHAR PRIMARY KEY, password VARCHAR, usertype VARCHAR);
CREATE TABLE teacher(id INT PRIMARY KEY, username VARCHAR, Name VARCHAR);
CREATE TABLE student(id INT PRIMARY KEY, username VARCHAR, Name VARCHAR, course_name VARCHAR, section VARCHAR,
    session VARCHAR, image VARCHAR, admission_number VARCHAR, admission_date VARCHAR, dob VARCHAR, Address1 VARCHAR,
    father_name VARCHAR, mother_name VARCHAR, phone_number VARCHAR, City VARCHAR, State VARCHAR, email VARCHAR,
    transport VARCHAR, edustarid VARCHAR, gender VARCHAR, Mobileid VARCHAR);
CREATE TABLE working_days(session VARCHAR PRIMARY KEY, days INT);
CREATE TABLE absence(student_id INT, absent_on DATE);
CREATE TABLE message(id INT PRIMARY KEY, student_id INT, "DATE" VARCHAR, TYPE VARCHAR, URL VARCHAR, Description VARCHAR,
    FileName VARCHAR, created_on VARCHAR, Heading VARCHAR);
CREATE TABLE notification(id INT PRIMARY KEY, student_id INT, Heading VARCHAR, "DATE" VARCHAR, Description VARCHAR);
CREATE TABLE gallery(id INT PRIMARY KEY, session VARCHAR, Heading VARCHAR, image VARCHAR);
CREATE TABLE homework(id INT PRIMARY KEY, course_name VARCHAR, section VARCHAR, session VARCHAR, subject VARCHAR,
    "DATE" VARCHAR, Description VARCHAR);
CREATE TABLE document(id INT PRIMARY KEY, student_id INT, Heading VARCHAR, FileName VARCHAR);
CREATE TABLE instalment(student_id INT, duration VARCHAR, duedate DATE, amount INT, fine INT, status VARCHAR, reference VARCHAR);
CREATE TABLE subject(id INT PRIMARY KEY, course_name VARCHAR, subject_name VARCHAR);
CREATE TABLE mark(id INT PRIMARY KEY, student_id INT, subject_id INT, test_name VARCHAR, max_marks INT, marks INT);

INSERT INTO account VALUES('rsharma', 'parent123', 'Student'), ('mverma', 'teacher123', 'Teacher');
INSERT INTO teacher VALUES(1, 'mverma', 'Meena Verma');
INSERT INTO student VALUES
 (11, 'rsharma', 'Aarav Sharma', 'V', 'A', '2026-2027', 'aarav.jpg', 'A100', '01/04/2022', '14/02/2016', '12 Lake Road',
  'Rohit Sharma', 'Neha Sharma', '9800000001', 'Pune', 'Maharashtra', 'rsharma@mail.example', 'Bus 4', 'ES100', 'Male', NULL),
 (12, 'rsharma', 'Diya Sharma', 'II', 'B', '2026-2027', 'diya.jpg', 'A205', '01/04/2025', '09/08/2019', '12 Lake Road',
  'Rohit Sharma', 'Neha Sharma', '9800000001', 'Pune', 'Maharashtra', 'rsharma@mail.example', 'Bus 4', 'ES205', 'Female', NULL),
 (5, 'rsharma', 'Aarav Sharma', 'IV', 'A', '2025-2026', 'aarav.jpg', 'A100', '01/04/2022', '14/02/2016', '12 Lake Road',
  'Rohit Sharma', 'Neha Sharma', '9800000001', 'Pune', 'Maharashtra', 'rsharma@mail.example', 'Bus 4', 'ES100', 'Male', NULL);
INSERT INTO working_days VALUES('2026-2027', 120), ('2025-2026', 220);
INSERT INTO absence VALUES(11, DATE '2026-08-03'), (11, DATE '2026-09-15'), (11, DATE '2026-10-09'), (12, DATE '2026-07-21'),
 (5, DATE '2025-11-12');
INSERT INTO message VALUES
 (1, 11, '05/09/2026', 'Circular', '', 'School closes early on Friday.', '', '04/09/2026', 'Early closing'),
 (2, 11, '20/10/2026', 'Event', '', 'Science fair on 28 October.', '', '19/10/2026', 'Science fair'),
 (3, 12, '12/08/2026', 'Circular', '', 'Bring crayons on Monday.', '', '11/08/2026', 'Art class'),
 (4, 5, '15/01/2026', 'Circular', '', 'Winter break ends on 20 January.', '', '14/01/2026', 'Winter break');
INSERT INTO notification VALUES
 (1, 11, 'Parent-teacher meeting', '14/11/2026', 'Meet the class teacher of V-A on Saturday at 10.'),
 (2, 11, 'Annual day', '02/12/2026', 'Annual day rehearsals start on Monday.'),
 (3, 12, 'Sports day', '25/11/2026', 'Diya runs the 50 m race.');
INSERT INTO gallery VALUES(1, '2026-2027', 'Independence Day', 'independence.jpg'), (2, '2026-2027', 'Science Fair', 'fair.jpg'),
 (3, '2025-2026', 'Winter Carnival', 'carnival.jpg');
INSERT INTO homework VALUES
 (1, 'V', 'A', '2026-2027', 'Mathematics', '10/12/2026', 'Exercise 7.2, questions 1 to 10.'),
 (2, 'V', 'A', '2026-2027', 'English', '11/12/2026', 'Write a letter to a friend.'),
 (3, 'II', 'B', '2026-2027', 'Hindi', '11/12/2026', 'Learn the poem on page 21.');
INSERT INTO document VALUES(1, 11, 'Report card 2025-2026', 'report-A100.pdf'), (2, 11, 'Bus pass', 'buspass-A100.pdf'),
 (3, 12, 'Admission form', 'admission-A205.pdf');
INSERT INTO instalment VALUES
 (11, 'April - June', DATE '2026-04-10', 5000, 0, 'Paid', 'R-1001'),
 (11, 'July - September', DATE '2026-07-10', 5000, 250, 'Due', NULL),
 (12, 'April - June', DATE '2026-04-10', 4000, 0, 'Paid', 'R-1002');
INSERT INTO subject VALUES(1, 'V', 'Mathematics'), (2, 'V', 'Science'), (3, 'IV', 'English'), (4, 'II', 'Hindi');
INSERT INTO mark VALUES(1, 11, 1, 'Periodic Test 1', 25, 22), (2, 11, 1, 'Periodic Test 2', 25, 19), (3, 11, 2, 'Periodic Test 1', 25, 24),
 (4, 5, 3, 'Periodic Test 1', 20, 17), (5, 12, 4, 'Periodic Test 1', 20, 18);
