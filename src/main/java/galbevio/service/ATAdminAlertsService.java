/*
 * Sends admin alert emails by publishing a DTO to a Kafka producer. The recipient list and the
 * application title are read from configuration once, when the class loads, and are shared by
 * every call. sendAdminAlerts builds the DTO from them plus the caller's subject and message,
 * hands it to the producer, logs the sent DTO and its offset, and completes with true.
 */
package galbevio.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.concurrent.CompletionStage;

import notifications.client.admin_alerts.kafka.AdminAlertsKafkaProducer;
import notifications.dtos.admin_email_alerts.AdminAlertsDTOs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.Json;

import scala.collection.JavaConverters;

import util.Configurations;

@Singleton
public class ATAdminAlertsService {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private final AdminAlertsKafkaProducer adminAlertsKafkaProducer;
    /**
     * Static, so the list is read once at class initialisation and is the same for every instance;
     * a configuration change needs a restart.
     */
    private static final List<String> adminEmails = JavaConverters.seqAsJavaList(Configurations.getStringSeq("admin-alerts-emails"));
    private static final String applicationTitle = Configurations.getString("application-title");

    @Inject
    public ATAdminAlertsService(AdminAlertsKafkaProducer adminAlertsKafkaProducer) {
        this.adminAlertsKafkaProducer = adminAlertsKafkaProducer;
    }

    public CompletionStage<Boolean> sendAdminAlerts(String subject, String message) {
        AdminAlertsDTOs.Source source = AdminAlertsDTOs.Source.fromString(applicationTitle);
        AdminAlertsDTOs.AdminAlertsDTO dto = new AdminAlertsDTOs.AdminAlertsDTO(adminEmails, subject, message, source);
        // The stage completes with true only once the send itself completes; if the send fails,
        // the logging step is skipped and the returned stage fails instead.
        return adminAlertsKafkaProducer.sendAdminAlertsEmail(dto).thenApply(metadata -> {
            logger.info("[sendAdminAlerts] Admin alerts kafka producer produced a message: {} with offset: {}", Json.toJson(dto), metadata.offset());
            return true;
        });
    }
}
