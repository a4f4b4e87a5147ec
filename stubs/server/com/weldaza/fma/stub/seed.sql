-- Stand-in server data (H2). Dates are relative to today / now, so every run finds classes and visits.
-- Statements end with ';' at the end of a line.

-- Gym info of the JSON service: contact, settings (JSON text as served) and the SOAP source credentials it hands out.
CREATE TABLE gym (id VARCHAR PRIMARY KEY, title VARCHAR, site_id INT, location_id INT, source_name VARCHAR, source_password VARCHAR,
  settings VARCHAR);
INSERT INTO gym VALUES ('1', 'FMA Stand-in Studio', -99, 1, 'FmaStandIn', 'standin-secret',
  '{"forceWebPayments": false, "enableCreateAccount": true, "enableAppointments": true, "enableMyInfoAppointments": true,
  "enableClasses": true, "enableWorkshops": true, "hideMyPurchases": false, "hideMyAccount": false, "hideMyAttendance": false,
  "hideIdCard": false, "hideUserPhoto": false, "allowEditProfile": true, "selfCheckinRadius": 150, "selfCheckinAlarmMin": 30,
  "classesDaysAhead": 7, "liabilityRelease": "I take part in the classes at my own risk and release the studio from any claim."}');
CREATE TABLE client_alert (id INT PRIMARY KEY, message VARCHAR);
INSERT INTO client_alert VALUES (1, 'Studio closed on public holidays');
CREATE TABLE mbo_tab (id INT PRIMARY KEY, schedule_type VARCHAR, program_ids VARCHAR);
INSERT INTO mbo_tab VALUES (1, 'DropIn', '1,2'), (2, 'Appointment', '4,5'), (3, 'Enrollment', '3');

CREATE TABLE location (id INT PRIMARY KEY, site_id INT, name VARCHAR, latitude DOUBLE, longitude DOUBLE);
INSERT INTO location VALUES (1, -99, 'Downtown', 35.2828, -120.6596), (2, -99, 'Uptown', 35.2940, -120.6700);

CREATE TABLE client (id VARCHAR PRIMARY KEY, username VARCHAR UNIQUE, password VARCHAR, first_name VARCHAR, last_name VARCHAR,
  email VARCHAR, mobile_phone VARCHAR, home_phone VARCHAR, work_phone VARCHAR, address_line1 VARCHAR, city VARCHAR,
  state VARCHAR, postal_code VARCHAR, country VARCHAR, birth_date DATE, gender VARCHAR, referred_by VARCHAR,
  emergency_contact_info_name VARCHAR, inactive BOOLEAN DEFAULT FALSE, photo VARCHAR, facebook_id VARCHAR, account_balance DECIMAL(10,2) DEFAULT 0,
  cc_card_type VARCHAR, cc_last_four VARCHAR, cc_card_holder VARCHAR, cc_exp_month VARCHAR, cc_exp_year VARCHAR,
  cc_address VARCHAR, cc_city VARCHAR, cc_state VARCHAR, cc_postal_code VARCHAR, liability_release BOOLEAN DEFAULT FALSE);
CREATE SEQUENCE client_seq START WITH 100004;
INSERT INTO client (id, username, password, first_name, last_name, email, mobile_phone, home_phone, work_phone,
  address_line1, city, state, postal_code, country, birth_date, gender, inactive, photo, facebook_id, account_balance,
  cc_card_type, cc_last_four, cc_card_holder, cc_exp_month, cc_exp_year, cc_address, cc_city, cc_state, cc_postal_code) VALUES
  ('100001', 'jane@example.com', 'secret123', 'Jane', 'Doe', 'jane@example.com', '8055550111', '8055550112', '8055550113',
   '12 Elm St', 'San Luis Obispo', 'CA', '93401', 'US', DATE '1985-04-12', 'Female', FALSE, '/img/client-100001.png', NULL, 42.50,
   'Visa', '1111', 'Jane Doe', '12', '2030', '12 Elm St', 'San Luis Obispo', 'CA', '93401'),
  ('100002', 'inactive@example.com', 'secret123', 'Ian', 'Active', 'inactive@example.com', '8055550211', NULL, NULL,
   '3 Oak St', 'San Luis Obispo', 'CA', '93401', 'US', DATE '1990-01-01', 'Male', TRUE, NULL, NULL, 0,
   NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
  ('100003', 'fb@example.com', 'secret123', 'Fiona', 'Book', 'fb@example.com', '8055550311', NULL, NULL,
   '7 Pine St', 'San Luis Obispo', 'CA', '93405', 'US', DATE '1992-06-30', 'Female', FALSE, NULL, 'fb-100003', 0,
   NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL);

CREATE TABLE required_field (name VARCHAR);
INSERT INTO required_field VALUES ('FirstName'), ('LastName'), ('Email'), ('MobilePhone'), ('BirthDate'), ('ReferredBy'),
  ('EmergencyContactInfoName');
CREATE TABLE referral_type (name VARCHAR);
INSERT INTO referral_type VALUES ('Friend'), ('Flyer'), ('Web search');

CREATE TABLE program (id INT PRIMARY KEY, name VARCHAR, schedule_type VARCHAR);
INSERT INTO program VALUES (1, 'Yoga', 'Class'), (2, 'Cycling', 'Class'), (3, 'Workshops', 'Enrollment'),
  (4, 'Personal Training', 'Appointment'), (5, 'Massage', 'Appointment');

CREATE TABLE session_type (id INT PRIMARY KEY, program_id INT, name VARCHAR, duration INT, description VARCHAR);
INSERT INTO session_type VALUES (11, 1, 'Yoga class', 60, 'Group yoga'), (21, 2, 'Cycling class', 45, 'Group indoor cycling'),
  (31, 3, 'Workshop', 120, 'Themed workshop'),
  (41, 4, 'Personal training 60 min', 60, 'One-on-one session with a trainer'),
  (42, 4, 'Personal training 30 min', 30, 'Short one-on-one check-in'), (51, 5, 'Massage 60 min', 60, 'Full-body relaxation massage');

CREATE TABLE staff (id INT PRIMARY KEY, first_name VARCHAR, last_name VARCHAR);
INSERT INTO staff VALUES (1, 'Sam', 'Stretch'), (2, 'Pat', 'Pedal'), (3, 'Sue', 'Stitute'), (4, 'Tom', 'Trainer');

CREATE TABLE class_description (id INT PRIMARY KEY, program_id INT, session_type_id INT, name VARCHAR, description VARCHAR);
INSERT INTO class_description VALUES (1, 1, 11, 'Morning Yoga', 'Gentle flow to start the day.'),
  (2, 2, 21, 'Evening Spin', 'High intensity cycling.'), (3, 3, 31, 'Handstand Workshop', 'Two hours on balance.');

-- Classes: day d in -14..13, slot s (0: 07:00 yoga by staff 1, 1: 18:00 cycling by staff 2), location l;
-- id = 2000 + 10*d + 2*s + l (day 0: 2001..2004, day 1: 2011..2014). Workshops: 4001, 4002. Soon: 3000 (in an hour),
-- 3001 (in half an hour), 3002 (in three hours).
-- 2021 canceled; 2013 full with waitlist (100001 waitlisted); 2023 full, no waitlist; 2032 substitute; 2052 not bookable.
CREATE TABLE class (id INT PRIMARY KEY, description_id INT, location_id INT, staff_id INT, substitute BOOLEAN DEFAULT FALSE,
  start_time TIMESTAMP, end_time TIMESTAMP, max_capacity INT, total_booked INT, canceled BOOLEAN DEFAULT FALSE,
  available BOOLEAN DEFAULT TRUE, waitlist_available BOOLEAN DEFAULT TRUE);
INSERT INTO class (id, description_id, location_id, staff_id, start_time, end_time, max_capacity, total_booked)
  SELECT 2000 + 10 * d.X + 2 * s.X + l.X, 1 + s.X, l.X, 1 + s.X,
    DATEADD('HOUR', 7 + 11 * s.X, CAST(DATEADD('DAY', d.X, CURRENT_DATE) AS TIMESTAMP)),
    DATEADD('MINUTE', 60 * (7 + 11 * s.X) + 60 - 15 * s.X, CAST(DATEADD('DAY', d.X, CURRENT_DATE) AS TIMESTAMP)), 20, 5
  FROM SYSTEM_RANGE(-14, 13) d, SYSTEM_RANGE(0, 1) s, SYSTEM_RANGE(1, 2) l;
UPDATE class SET canceled = TRUE WHERE id = 2021;
UPDATE class SET total_booked = max_capacity WHERE id IN (2013, 2023);
UPDATE class SET waitlist_available = FALSE WHERE id = 2023;
UPDATE class SET available = FALSE WHERE id = 2052;
UPDATE class SET staff_id = 3, substitute = TRUE WHERE id = 2032;
INSERT INTO class (id, description_id, location_id, staff_id, start_time, end_time, max_capacity, total_booked) VALUES
  (3000, 1, 1, 1, LEAST(DATEADD('MINUTE', 60, DATE_TRUNC('MINUTE', LOCALTIMESTAMP)), DATEADD('MINUTE', 1439, CAST(CURRENT_DATE AS TIMESTAMP))),
   DATEADD('MINUTE', 60, LEAST(DATEADD('MINUTE', 60, DATE_TRUNC('MINUTE', LOCALTIMESTAMP)), DATEADD('MINUTE', 1439, CAST(CURRENT_DATE AS TIMESTAMP)))), 20, 8),
  (3001, 2, 2, 2, LEAST(DATEADD('MINUTE', 30, DATE_TRUNC('MINUTE', LOCALTIMESTAMP)), DATEADD('MINUTE', 1438, CAST(CURRENT_DATE AS TIMESTAMP))),
   DATEADD('MINUTE', 75, DATE_TRUNC('MINUTE', LOCALTIMESTAMP)), 20, 6),
  (3002, 2, 1, 2, DATEADD('MINUTE', 180, DATE_TRUNC('MINUTE', LOCALTIMESTAMP)), DATEADD('MINUTE', 225, DATE_TRUNC('MINUTE', LOCALTIMESTAMP)), 20, 6),
  (4001, 3, 1, 1, DATEADD('HOUR', 10, CAST(DATEADD('DAY', 3, CURRENT_DATE) AS TIMESTAMP)),
   DATEADD('HOUR', 12, CAST(DATEADD('DAY', 3, CURRENT_DATE) AS TIMESTAMP)), 12, 4),
  (4002, 3, 2, 1, DATEADD('HOUR', 10, CAST(DATEADD('DAY', 10, CURRENT_DATE) AS TIMESTAMP)),
   DATEADD('HOUR', 12, CAST(DATEADD('DAY', 10, CURRENT_DATE) AS TIMESTAMP)), 12, 0);

-- Tables named as the app's SQL requests (SelectDataXml) name them.
CREATE TABLE tblWaitlist (WaitlistID INT PRIMARY KEY, ClassID INT, ClientID VARCHAR, RequestDateTime TIMESTAMP);
INSERT INTO tblWaitlist VALUES (501, 2013, '100001', DATEADD('HOUR', -5, LOCALTIMESTAMP));
CREATE TABLE tblLocationSettings (SiteID INT, LocationID INT, CountryCode VARCHAR, SubsInRed BOOLEAN, StudioLocale VARCHAR, CurrencyID INT);
INSERT INTO tblLocationSettings VALUES (-99, 1, 'US', FALSE, 'en-US', 59), (-99, 2, 'US', TRUE, 'en-US', 59);

-- Visits of 100001: class visits (class_id set) and appointments (session_type_id set, no class);
-- soon: 3000, 3001 (signed in), 3002 and appointment 704 (in an hour and a half).
CREATE TABLE visit (id INT AUTO_INCREMENT PRIMARY KEY, client_id VARCHAR, class_id INT, session_type_id INT, start_time TIMESTAMP,
  signed_in BOOLEAN DEFAULT FALSE);
INSERT INTO visit (id, client_id, class_id, session_type_id, start_time, signed_in)
  SELECT 600 + ROW_NUMBER() OVER (ORDER BY c.id), '100001', c.id, d.session_type_id, c.start_time, c.id IN (1991, 3001)
  FROM class c JOIN class_description d ON d.id = c.description_id WHERE c.id IN (1931, 1971, 1991, 3000, 3001, 3002, 2011, 2041, 4001);
INSERT INTO visit (id, client_id, class_id, session_type_id, start_time, signed_in) VALUES
  (701, '100001', NULL, 41, DATEADD('HOUR', 9, CAST(DATEADD('DAY', -5, CURRENT_DATE) AS TIMESTAMP)), TRUE),
  (702, '100001', NULL, 42, DATEADD('HOUR', 15, CAST(DATEADD('DAY', 2, CURRENT_DATE) AS TIMESTAMP)), FALSE),
  (703, '100001', NULL, 51, DATEADD('HOUR', 11, CAST(DATEADD('DAY', 6, CURRENT_DATE) AS TIMESTAMP)), FALSE),
  (704, '100001', NULL, 41, DATEADD('MINUTE', 90, DATE_TRUNC('MINUTE', LOCALTIMESTAMP)), FALSE);
ALTER TABLE visit ALTER COLUMN id RESTART WITH 800;

CREATE TABLE purchase (id INT PRIMARY KEY, client_id VARCHAR, sale_time TIMESTAMP, description VARCHAR, amount_paid DECIMAL(10,2));
INSERT INTO purchase VALUES
  (901, '100001', DATEADD('DAY', -10, LOCALTIMESTAMP), '10 class pass', 150.00),
  (902, '100001', DATEADD('DAY', -60, LOCALTIMESTAMP), 'Yoga mat', 30.00),
  (903, '100001', DATEADD('DAY', -200, LOCALTIMESTAMP), 'Drop-in class', 40.00),
  (904, '100001', DATEADD('DAY', -500, LOCALTIMESTAMP), 'Monthly membership', 99.00),
  (905, '100003', DATEADD('DAY', -30, LOCALTIMESTAMP), 'Drop-in class', 20.00);

CREATE TABLE promo (id INT PRIMARY KEY, gym_id VARCHAR, title VARCHAR, image VARCHAR, link VARCHAR, flurry_identifier VARCHAR);
INSERT INTO promo VALUES (1, '1', 'Summer pass', '/img/promo-1.png', 'http://standin-fitness.example/summer', NULL),
  (2, '1', 'New cycling studio', '/img/promo-2.png', NULL, NULL),
  (3, '1', 'Bring a friend', '/img/promo-3.png', NULL, 'promo_bring_a_friend');

CREATE TABLE device (reg_id VARCHAR PRIMARY KEY, gym_id VARCHAR, client_id VARCHAR, registered TIMESTAMP);
