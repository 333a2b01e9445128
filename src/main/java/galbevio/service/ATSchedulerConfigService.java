/*
 * Fetches a scheduler config of type SCM by its id, asynchronously.
 */
package galbevio.service;

import java.util.concurrent.CompletionStage;

public interface ATSchedulerConfigService<CID, SCM> {
    CompletionStage<SCM> getSchedulerConfigById(CID id);
}
