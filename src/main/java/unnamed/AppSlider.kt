/*
 * Shows a swipeable carousel: one image at a time, its title below it and a row of indicator dots,
 * all chosen by a single remembered slide index. Horizontal pan gestures step that index forward
 * or back with wrap-around. A transition keyed on the index fades the whole column in and springs
 * it into place each time the index changes. Indicator draws one dot per image and widens and
 * recolours the dot for the current slide. imageList must not be empty, and titles needs an entry
 * for every image index, because both lists are read at slideIndex and the index wraps modulo the
 * image count.
 */
package unnamed

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.layoutId
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.atan2

@Composable
fun AppImageSlider(
    imageList: List<Int>,
    titles: List<String>,
    isSelection: Boolean
) {
    // Decides which image, title and active dot are shown. It stays within 0 until imageList.size
    // minus one because every change goes through the modulo below.
    var slideIndex by remember { mutableStateOf(0) }
    // Set to true once a horizontal swipe is accepted and kept true until its coroutine ends. One
    // continuous drag fires many pan events, so this lets it move only one slide.
    var isDragging by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    var autoSlideJob: Job? = null

    val transition = updateTransition(slideIndex, label = "")
    // Evaluated for both the previous index and the new one. The previous index differs from
    // slideIndex and maps to 0, while the new one maps to 1, so each change fades the content in
    // over 500 ms.
    val alpha by transition.animateFloat(
        transitionSpec = { tween(durationMillis = 500) },
        label = ""
    ) { if (it == slideIndex) 1f else 0f }

    val dx by transition.animateFloat(
        transitionSpec = {
            spring(
                dampingRatio = 0.5f,
                stiffness = 1500f
            )
        },
        label = ""
    ) {
        // The start offset depends on where the previous index lies. Going from 1 to 2 starts at
        // -1000 and springs to 0. Going from 2 to 1, or wrapping from the last slide to 0, starts
        // at 1000. The low damping ratio lets the offset overshoot before it settles.
        when {
            it == slideIndex -> 0f
            it > slideIndex -> 1000f
            else -> -1000f
        }
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(300.dp)
            .pointerInput(Unit) {
                // Only the pan amount is used; zoom and rotation are ignored.
                detectTransformGestures { _, dragAmount, _, _ ->
                    val dx = dragAmount.x
                    // Gives the pan direction in degrees, from -180 to 180. A pan of (-20, 5)
                    // gives about 166 and counts as horizontal, while (2, 20) gives about 84 and
                    // counts as vertical.
                    val angle = Math.toDegrees(atan2(dragAmount.y.toDouble(), dx.toDouble()))

                    // A mostly horizontal swipe moves to the neighbouring slide
                    if (!isDragging && (abs(angle) > 130 || abs(angle) < 30)) {
                        isDragging = true
                        // Cancels any earlier step that is still waiting in its delay before a new
                        // one starts.
                        autoSlideJob?.cancel()

                        autoSlideJob = scope.launch {
                            val direction = when {
                                // Dragging left advances to the next slide, and dragging right
                                // goes back.
                                dx < 0 -> 1
                                dx > 0 -> -1
                                else -> 0
                            }

                            if (direction != 0) {
                                // Adding the size keeps the sum non-negative before the modulo.
                                // With 4 images, going back from 0 gives (0 - 1 + 4) % 4 = 3.
                                slideIndex = (slideIndex + direction + imageList.size) % imageList.size
                                // Matches the 500 ms fade, so the rest of the same swipe is
                                // ignored until the new slide has faded in.
                                delay(500)
                            }
                            isDragging = false
                            autoSlideJob = null
                        }
                    } else if (abs(angle) in 30.0..130.0) {
                        // A mostly vertical pan, 30 to 130 degrees either way, drops any pending
                        // step and clears the flag, so the next horizontal pan can move the slide
                        // again. A horizontal pan made while isDragging is true matches neither
                        // branch and does nothing.
                        isDragging = false
                        autoSlideJob?.cancel()
                    }
                }
            }
    ) {
        // Image, title and dots all sit in this column and share the animated alpha and offset, so
        // they move together. The offset uses the animated number as dp.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.Center)
                .animateContentSize()
                .alpha(alpha)
                .offset(x = dx.dp)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 30.dp),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = imageList[slideIndex]),
                    contentDescription = titles[slideIndex],
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.Crop
                )
            }

            Spacer(modifier = Modifier.height(20.dp))

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 50.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = titles[slideIndex],
                    modifier = Modifier.layoutId("txPrice"),
                    color = MaterialTheme.colors.onBackground,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
            }

            Spacer(modifier = Modifier.height(20.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Center
            ) {
                // Draws one dot per image, each followed by an 8 dp gap, including the last dot.
                for (index in imageList.indices) {
                    Indicator(index == slideIndex, isSelection)
                    Spacer(modifier = Modifier.width(8.dp))
                }
            }
        }
    }
}

@Composable
fun Indicator(
    isActive: Boolean,
    isSelection: Boolean,
) {
    // The active dot is three times as wide as the others, at the same 6 dp height.
    val width = if (isActive) 18.dp else 6.dp
    // When isSelection is set, the active dot is white and the others are gray. Otherwise the two
    // AppColors values are used, again split by isActive.
    val color = when {
        isSelection && isActive -> Color.White
        isSelection -> Color.Gray
        isActive -> AppColors.indicatorSelected
        else -> AppColors.indicatorUnselected
    }
    Box(
        modifier = Modifier
            .height(6.dp)
            .width(width)
            .background(color = color, MaterialTheme.shapes.small)
    )
}
