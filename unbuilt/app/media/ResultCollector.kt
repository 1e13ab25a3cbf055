package app.media

import coupon2.LoadResult
import com.galmebex.kotlin.data.Episode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class ResultCollector(
    private val controller: PlaybackController,
    private val episodeId: String,
    private val mediaType: String,
) : FlowCollector<LoadResult<*>> {

    override suspend fun emit(value: LoadResult<*>) = withContext(Dispatchers.Main) {
        when (value) {
            is LoadResult.Success -> {
                // This is an unchecked generic cast, so a wrong element type fails later, when an
                // element is read.
                controller.updateQueue(episodeId, value.value as List<Episode>)
            }

            is LoadResult.Failure,
            is LoadResult.Loading -> {
                // Only Failure shows a dialog. Loading still goes through permission-denied
                // handling.
                if (value is LoadResult.Failure) {
                    controller.showErrorDialog(value.value, mediaType)
                }
                controller.handlePermissionDenied()
            }
        }
    }
}
