package unnamed

import android.content.Context
import android.content.Intent

public abstract class ResultContract<I, O> {

    public abstract fun createIntent(context: Context, input: I): Intent

    public open fun getSynchronousResult(
        context: Context,
        input: I
    ): SynchronousResult<O>? {
        return null
    }

    public abstract fun parseResult(resultCode: Int, intent: Intent?): O

    public class SynchronousResult<T>(public val value: T?)
}
