/*
 * Tests the alert service and Example's Executor against MockProducer instances. The first test
 * checks the JSON record of one alert and that a failed send fails the returned stage. The second
 * runs a readable and a missing file and follows the missing one from a retryable failure to
 * exhaustion.
 */
package galbevio;

import galbevio.Example.Task;

import java.util.concurrent.CompletionException;

import org.apache.kafka.clients.producer.MockProducer;
import org.junit.Test;

import static galbevio.ATDataDTOs.ATStatus.*;
import static galbevio.Example.ConfigId.FILES;
import static org.junit.Assert.*;

public class ServicesTest {
    /**
     * JUnit creates a new instance for each test, so the history of this producer starts empty in
     * each.
     */
    private final MockProducer<String, String> producer = Example.producer(true);

    @Test
    public void adminAlertGoesToEveryAdminOrFailsWithTheProducer() {
        assertTrue(Example.alerts(producer).sendAdminAlerts("Subject", "Text").toCompletableFuture().join());
        assertEquals("{\"emails\":[\"ops@example.com\",\"dev@example.com\"],\"subject\":\"Subject\",\"message\":\"Text\",\"source\":{\"name\":\"galbevio\"}}",
                producer.history().get(0).value());
        var failing = Example.producer(false);
        var sent = Example.alerts(failing).sendAdminAlerts("Subject", "Text").toCompletableFuture();
        // The pending send fails only here, which completes the alert stage exceptionally, so join
        // throws CompletionException.
        failing.errorNext(new IllegalStateException());
        assertThrows(CompletionException.class, sent::join);
    }

    @Test
    public void taskSucceedsOrFailsWithAlertUntilRetriesAreExhausted() {
        assertEquals(new Task("pom.xml", FILES, SUCCESS, 0, null), execute(new Task("pom.xml", FILES, PENDING, 0, null)));
        assertTrue(producer.history().isEmpty());
        Task task = execute(new Task("none", FILES, PENDING, 0, null));
        assertEquals(new Task("none", FILES, FAILED_WITH_RETRY_REMAINING, 0, "Cannot read none"), task);
        assertTrue(producer.history().get(0).value().contains("\"subject\":\"Integration Task Failure with ID: none\",\"message\":\"Cannot read none\""));
        // Running the failed task again raises its retry count to 1, the limit set in execute, so
        // the failure becomes FAILED_WITH_RETRY_EXHAUSTED.
        assertEquals(FAILED_WITH_RETRY_EXHAUSTED, execute(task).getStatus());
    }

    private Task execute(Task task) {
        // Each call gets a new Executor with an empty map, which holds the task only once
        // updateTaskById stores it.
        Example.Executor executor = new Example.Executor(1, producer);
        assertTrue(executor.executeTask(task).toCompletableFuture().join());
        return executor.tasks.get(task.getTaskId());
    }
}
