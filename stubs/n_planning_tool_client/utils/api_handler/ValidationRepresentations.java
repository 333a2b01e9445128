// Stand-in for the maker's planning-tool client (no registry serves it).
package n_planning_tool_client.utils.api_handler;

import java.util.List;

import play.libs.F;

public class ValidationRepresentations {
    public record Val<T>(F.Either<ValErrorList, T> getResponse) {
        public boolean hasValError() {
            return getResponse.left.isPresent();
        }
    }

    public record ValErrorList(List<String> errors) {
        public String getMessage() {
            return String.join("; ", errors);
        }
    }
}
