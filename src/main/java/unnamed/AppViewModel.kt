/*
 * Runs suspend blocks in viewModelScope and shows loadingState as true while they run. The launch
 * uses the coroutine context from ErrorMapper, whose callback posts an error's message to
 * errorMessage. requestHandShake subscribes to AppEvents; on each event it sends the client id and
 * a stored preference to the handshake API, then saves the returned encrypted key.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

open class AppViewModel : ViewModel() {

    /**
     * The app's data layer, the one Koin holds; view models built with their own override this.
     */
    open fun getDataManager(): DataManager = KoinUtils.get(DataManager::class.java)

    val loadingState = MutableLiveData(false)
    val errorMessage = MutableLiveData("")

    private val retryLimit = 10
    /**
     * Created on the first request, after which its callback posts messages into errorMessage.
     */
    private val errorMapper by lazy {
        ErrorMapper { errorMessage.postValue(it.message()) }
    }

    private fun setLoading(isLoading: Boolean) {
        loadingState.value = isLoading
    }

    fun request(
        options: RequestOptions = RequestOptions.defaultOptions(),
        block: suspend () -> Unit,
    ): Unit = run {
        // Set before launching, so observers see loading before the block starts.
        if (options.showLoading()) setLoading(true)
        viewModelScope.launch(errorMapper.exceptionHandler) {
            block()
        }.invokeOnCompletion { error ->
            if (options.showLoading()) setLoading(false)
            // error is null on normal completion; cancellation delivers a CancellationException,
            // which also reaches the handler.
            error?.let { options.errorHandler()?.invoke(it) }
        }
    }

    fun requestHandShake() = AppEvents.subscribe {
        request {
            val handShake = HandShakeRequest(
                getDataManager().preferences().getFirebaseToken(),
                getDataManager().preferences().getString(Key.CurrentPlan, "") ?: ""
            )
            val response: HandShakeResponse = getDataManager().api().handShake(request = handShake)
            getDataManager().preferences().setEncryptedToken(response.encryptedKey)
        }
    }
}
