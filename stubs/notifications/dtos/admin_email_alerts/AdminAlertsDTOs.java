// Stand-in for the maker's notification client (no registry serves it).
package notifications.dtos.admin_email_alerts;

import java.util.List;

public class AdminAlertsDTOs {
    public record Source(String name) {
        public static Source fromString(String name) {
            return new Source(name);
        }
    }

    public record AdminAlertsDTO(List<String> emails, String subject, String message, Source source) {
    }
}
