-- Seed data: the statuses, users, portal, settings and templates the code names.
INSERT INTO HelpDesk (HELPDESKID, NAME, IS_DEFAULT) VALUES (1, 'Default portal', TRUE);

INSERT INTO StatusDefinition (STATUSID, STATUSNAME, INTERNALNAME, ISPENDING, STOPCLOCK) VALUES
  (1, 'Open', 'Open', TRUE, FALSE),
  (2, 'On Hold', 'Onhold', TRUE, TRUE),
  (3, 'Resolved', 'Resolved', FALSE, FALSE),
  (4, 'Closed', 'Closed', FALSE, FALSE),
  (5, 'Cancelled', 'Cancelled', FALSE, FALSE);
ALTER TABLE StatusDefinition ALTER COLUMN STATUSID RESTART WITH 100;

INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (1, 'System'), (2, 'administrator');
ALTER TABLE AaaUser ALTER COLUMN USER_ID RESTART WITH 100;
INSERT INTO AaaLogin (USER_ID, NAME) VALUES (2, 'administrator');
INSERT INTO SDUser (USERID) VALUES (1), (2);
INSERT INTO HelpDeskCrew (TECHNICIANID) VALUES (2);
INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (1, 'ModifyRequests'), (2, 'ReOpeningRequest'), (3, 'EditClosedRequest');
ALTER TABLE AaaRole ALTER COLUMN ROLE_ID RESTART WITH 100;
INSERT INTO AaaAuthorizedRole (USER_ID, ROLE_ID) VALUES (2, 1), (2, 2), (2, 3);

INSERT INTO GlobalConfig (CATEGORY, PARAMETER, PARAMVALUE) VALUES
  ('Request_Tags', 'TagLimit', '10'),
  ('Request_Tags', 'ReqLimit', '100'),
  ('Request_Move', 'Move_Max_Limit', '50'),
  ('REQUEST_CLOSE', 'RequiresLogin', 'true'),
  ('RequestFeatures', 'CloseDependentRequests', 'true'),
  ('ServerSettings', 'Scheme', 'http'),
  ('ServerSettings', 'WebUrl', 'localhost:8080'),
  ('Notification', 'PageNotifications', 'true');
-- Request life cycles: the fields a request needs before it is closed, comma-separated ("udf_fields.udf_char1" for a udf).
INSERT INTO GlobalConfig (CATEGORY, PARAMETER, PARAMVALUE) VALUES ('RequestClosingRules', 'MandatoryFields', '');
-- Approvals: the approval statuses, the most approval levels a request may have, and the approval mail template.
INSERT INTO ApprovalStatusDefinition (STATUSID, STATUSNAME) VALUES (1, 'Pending Approval'), (2, 'Approved'), (3, 'Rejected');
INSERT INTO GlobalConfig (CATEGORY, PARAMETER, PARAMVALUE) VALUES ('Approval', 'MaxApprovalLevels', '5');
INSERT INTO NotificationContent (NOTIFICATIONTYPE, MODULE, SUBJECT, CONTENT, ISENABLED) VALUES ('Approval_Request', 'Request', 'Approval required for request $RequestId: $Title',
  'Please review request $RequestId "$Title" (status $Status) and approve or reject it.', TRUE);
-- Notifications: HTML mails, and the request templates: notification templates for replying and forwarding
-- (module Request) and one reply template (module ReplyTemplate).
INSERT INTO GlobalConfig (CATEGORY, PARAMETER, PARAMVALUE) VALUES ('Notification', 'HtmlNotification', 'true');
INSERT INTO NotificationContent (NOTIFICATIONTYPE, MODULE, SUBJECT, CONTENT, ISENABLED) VALUES
  ('reply', 'Request', 'Re: [Request ID :##$RequestId##] : $Title', 'Dear $RequesterName,<br><br><br><br>Request: <a href=''$RequestLink''>$RequestLink</a><br>Status: $Status<br><br>$Technician', TRUE),
  ('forward', 'Request', 'Fwd: [Request ID :##$RequestId##] : $Title', '<br><br>---- Forwarded request ----<br>From: $RequesterName ($RequesterMail)<br>Created: $CreatedDate<br>Title: $Title<br>$Description', TRUE),
  ('reply', 'ReplyTemplate', 'Re: $Title', 'Dear $RequesterName,<br><br>Your request $RequestId has been resolved:<br>$Resolution<br><br>If it works for you, <a href=''$RequestCloseLink''>Close Request</a><br><br>$Technician', TRUE);
-- Links, merge, tags, trash, move, ...: the module of requests (tags belong to it) and moving requests between portals.
INSERT INTO ModuleDefinition (MODULEID, MODULENAME) VALUES (1, 'request');
ALTER TABLE ModuleDefinition ALTER COLUMN MODULEID RESTART WITH 100;
INSERT INTO GlobalConfig (CATEGORY, PARAMETER, PARAMVALUE) VALUES ('Request_Move', 'Move_Enabled', 'true');
