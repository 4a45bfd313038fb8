/*
 * Draws an empty-list screen in Jetpack Compose. A full-size LazyColumn holds a single item, and
 * that item stacks a top gap, an illustration, a bold headline, a small gap and a lighter
 * secondary line, all centred horizontally. Both label strings are read through the BaseFragment
 * passed in. The headline colour comes from the MaterialTheme and the secondary colour comes from
 * an app colour resource.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.oblabex.cryptocyrrency.R

/**
 * The held BaseFragment is used only for the two getString lookups in ContentItems.
 */
class EmptyPreview(private val activity: BaseFragment) {

    @Composable
    fun Content() {
        // Placing the content in a lazy list lets it scroll when it is taller than the screen. The
        // fixed parts alone add up to 70 + 300 + 10 = 380 dp, before the two text blocks are
        // counted.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            item {
                ContentItems()
            }
        }
    }

    @Composable
    private fun ContentItems () {
        // A bare Modifier, so each spacer gets only its height. The image builds its own chain
        // from Modifier instead of using this value.
        val modifier = Modifier
        // A 70 dp gap pushes the illustration down from the top of the list.
        Spacer(modifier = modifier.height(70.dp))
        // Image
        Image(
            painter = painterResource(id = R.drawable.saved_empty_list),
            contentDescription = "image description",
            modifier = Modifier
                .fillMaxWidth()
                .height(300.dp),
            alignment = Alignment.Center,
            contentScale = ContentScale.Fit
        )

        // Primary label text
        Text(
            text = activity.getString(R.string.you_dont_have_saved),
            style = TextStyle(
                fontSize = 24.sp,
                fontWeight = FontWeight(700),
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onBackground
            )
        )
        // A 10 dp gap separates the headline from the secondary line.
        Spacer(modifier = modifier.height(10.dp))

        // Secondary label text
        Text(
            text = activity.getString(R.string.browse_benefits_and),
            style = TextStyle(
                fontSize = 16.sp,
                lineHeight = 24.sp,
                fontWeight = FontWeight(400),
                textAlign = TextAlign.Center,
                color = colorResource(R.color.colorPlaceholderText)
            )
        )
    }
}
