/*
 * Opens a link by drilling the fragment down to its URL: kind 0 passes false, kinds 1 and 2 pass
 * true, and any other kind does nothing.
 */
package app.ui

class LinkOpenFunction(private val kind: Int, target: Any) : Function1<String, Unit> {
    private val target = target
    override operator fun invoke(url: String) {
        when (kind) {
            0 -> (target as NewIdeaListViewFragment).onDrillDownTo(url, false)
            1 -> (target as NewIdeaListViewFragment).onDrillDownTo(url, true)
            2 -> (target as NewIdeaListViewFragment).onDrillDownTo(url, true)
        }
    }

}
