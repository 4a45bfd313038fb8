/*
 * The row of a benefit's partner images on its details page: the square image on the dark theme,
 * the partner's own shape on the light one.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.oblabex.cryptocyrrency.R
import unnamed.ImageLoader.loadImage

class BenefitItemsAdapter(
    private val items: List<BenefitImage>,
    private val isShow1x1: Boolean
) : RecyclerView.Adapter<BenefitItemsAdapter.ImageHolder>() {

    class ImageHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ImageHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_benefit_image, parent, false) as ImageView)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        val item = items[position]
        holder.image.loadImage(if (isShow1x1) item.image1x1 else item.defaultImage, CacheDuration.Days3)
    }
}
