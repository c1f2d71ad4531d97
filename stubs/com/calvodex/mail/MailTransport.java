// Stand-in for the mail transport: writes each mail as one file into the outbox folder the settings
// name (db.properties mail.outbox; the system property mail.outbox overrides it, as db.url does).
package com.calvodex.mail;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

public class MailTransport {

    /** Writes the mail as a file "mail-*.eml": To and Subject lines, a blank line, then the body. */
    public static void send(List<String> toAddresses, String subject, String body) throws Exception {
        Properties settings = new Properties();
        try (InputStream in = MailTransport.class.getResourceAsStream("/db.properties")) {
            settings.load(in);
        }
        Path outbox = Paths.get(System.getProperty("mail.outbox", settings.getProperty("mail.outbox")));
        Files.createDirectories(outbox);
        Path file = Files.createTempFile(outbox, "mail-", ".eml");
        Files.write(file, ("To: " + String.join(", ", toAddresses) + "\nSubject: " + subject + "\n\n" + body + "\n").getBytes(StandardCharsets.UTF_8));
    }
}
