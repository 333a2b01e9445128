// Stand-in for the maker's alerts client (no registry serves it): sends each alert as one JSON record.
package notifications.client.admin_alerts.kafka;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import notifications.dtos.admin_email_alerts.AdminAlertsDTOs;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;

import play.libs.Json;

public class AdminAlertsKafkaProducer {
    private final Producer<String, String> producer;

    public AdminAlertsKafkaProducer(Producer<String, String> producer) {
        this.producer = producer;
    }

    public CompletionStage<RecordMetadata> sendAdminAlertsEmail(AdminAlertsDTOs.AdminAlertsDTO dto) {
        CompletableFuture<RecordMetadata> result = new CompletableFuture<>();
        producer.send(new ProducerRecord<>("admin-alerts", Json.stringify(Json.toJson(dto))), (metadata, error) -> {
            if (error != null) result.completeExceptionally(error);
            else result.complete(metadata);
        });
        return result;
    }
}
