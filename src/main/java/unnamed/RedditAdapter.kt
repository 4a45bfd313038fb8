/*
 * Rows of a subreddit's posts: the title, then subreddit, author, score and comment count. Empty
 * when made without a page.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.oblabex.cryptocyrrency.R

class RedditAdapter @JvmOverloads constructor(
    private val context: Context?,
    result: RedditResult? = null,
) : BaseAdapter() {

    private val posts: List<RedditPost> = result?.data?.children ?: emptyList()

    override fun getCount(): Int = posts.size

    override fun getItem(position: Int): Any = posts[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /** The page of the post at a row. */
    fun getPostUrl(position: Int): String = posts[position].postUrl

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context ?: parent.context).inflate(R.layout.item_reddit, parent, false)
        val post = posts[position]
        view.findViewById<TextView>(R.id.reddit_title).text = post.title
        view.findViewById<TextView>(R.id.reddit_info).text =
            "${post.publisher} · u/${post.author} · ▲ ${post.score} · ${post.comments} 💬"
        return view
    }
}
