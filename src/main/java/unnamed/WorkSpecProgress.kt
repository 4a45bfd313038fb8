package unnamed

import androidx.work.Data

/**
 * A class to represent combination of workSpecId and the latest progress.
 *
 */
public class WorkSpecProgress(
    public val workSpecId: String,
    public val progress: Data
)
