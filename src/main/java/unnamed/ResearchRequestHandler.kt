/*
 * Fetches a page of research items through the data manager and reports it via callbacks:
 * fetchResearches hands loadResearches a mapper that turns the response into a ResearchPage, and
 * loadResearches runs the API call inside request, routing errors to onFailure.
 */
package unnamed

class ResearchRequestHandler(
    private var dm: DataManager,
) : AppViewModel() {
    override fun getDataManager(): DataManager {
        return dm
    }

    fun fetchResearches(
        request: ResearchRequest,
        onFailure: (Throwable) -> Unit,
        onComplete: (ResearchPage) -> Unit
    ) {
        loadResearches(request, onFailure) {
            val researches = ArrayList<Research>()
            // A null researches list yields an empty page rather than failing.
            it.researches()?.forEach { model ->
                researches.add(
                    Research(
                        id = model.id,
                        title = model.title,
                        authors = model.formatAuthors(),
                        publishDate = model.formatPublishDate(),
                        readingTime = model.readingTime,
                        imageUrl = model.imageUrl,
                        tags = model.tags
                    )
                )
            }
            // categories must be non-null here; the !! throws NullPointerException otherwise.
            onComplete(
                ResearchPage(
                    researches,
                    it.categories()!!
                )
            )
        }
    }

    private fun loadResearches(researchRequest: ResearchRequest, onFailure: (Throwable) -> Unit, onResponse: (ResearchResponse) -> Unit) {
        // The error handler forwards the throwable to onFailure, then returns true.
        request(RequestOptions(
            error = { throwable ->
                onFailure(throwable)
                true
            }
        )) {
            val api = getDataManager().messariApi()
            val response = api.getResearches(request = researchRequest)
            onResponse(response)
        }
    }

}
