// Stand-in for the maker's planning-tool client's unit type.
package n_planning_tool_client.utils.api_handler;

public enum Unit {
    UNIT
}
