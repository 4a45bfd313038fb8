/*
 * Renders a scrollable list of benefit cards with Jetpack Compose. Content lays the items out in a
 * lazy column and hands each one to ItemRow. ItemRow builds a fixed-height card from the item's
 * image, an optional plan badge, either a title or a small image strip, a saved marker and an
 * expiry label. ItemRow and PromoCodeView pass data through two plain mutable fields, isOverlay
 * and plan. Each card writes those fields and then reads them in the same composition, so the
 * layout depends on the writes coming before the reads. Tapping a card hands its item back through
 * the callback given to Content.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.oblabex.cryptocyrrency.R

/**
 * Keeps no per-item data, so one instance can draw a whole list. Each card writes isOverlay before
 * reading it, and PlanBadgeView is reached only after PromoCodeView has written plan for that
 * card.
 */
class BrowseItemsView {


    /**
     * Returns an empty string for a null or blank expireDate, so the label then draws with no
     * text. Otherwise it joins the localized prefix, one space and the date as formatted by
     * DateFormatter.
     */
    private fun getExpireDateText(item: BenefitItem): String {
        if (item.expireDate.isNullOrBlank()) {
            return ""
        }
        val expDateFormatted = DateFormatter.format(item.expireDate, DateFormatter.Pattern.MMM_dd_yyy)
        return AppContext.get().getString(R.string.expires_on) + " " + expDateFormatted
    }

    /**
     * Turns each item into one card, then adds a trailing 10dp spacer item so the last card has
     * room below it, since ItemRow only adds space above. isShow1x1 is passed through unchanged to
     * pick the thumbnail variant.
     */
    @Composable
    fun Content(items: List<BenefitItem>, isShow1x1: Boolean, onItemSelected: (item: BenefitItem) -> Unit) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 10.dp)
        ) {
            items(items) {
                ItemRow(it, isShow1x1, onItemSelected)
            }
            item {
                Spacer(Modifier.height(10.dp))
            }
        }
    }

    /**
     * Picks exactly one label by checking the flags in a fixed order, so earlier flags win. An
     * item that is both claimed and expired shows the claimed label. One flagged both
     * isExpireLately and isExpired shows the dated label rather than the expired one. The
     * calendar-icon variant appears only when none of the three flags is set.
     */
    @Composable
    private fun ExpireDateTextView(item: BenefitItem){
        if (item.isClaimed) {
            TextClaimed()
        } else if (item.isExpireLately) {
            TextExpireLately(item)
        } else if (item.isExpired) {
            TextExpired()
        } else {
            TextExpireSoon(item)
        }
    }

    /**
     * Draws the item's extra images in a horizontal lazy row 28dp high. Each image is scaled with
     * Fit to that height and followed by a 3dp gap.
     */
    @Composable
    private fun HorizontalImageList(images: List<BenefitImage>, isShow1x1: Boolean) {
        LazyRow(modifier = Modifier.height(28.dp)) {
            items(images) {
                // isShow1x1 chooses between the two URLs on each BenefitImage, the same way for
                // every entry in the row.
                val image = if (isShow1x1) {
                    it.image1x1
                } else {
                    it.defaultImage
                }

                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.TopStart
                ) {
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(image)
                            .crossfade(true)
                            .build(),
                        contentDescription = "",
                        contentScale = ContentScale.Fit,
                        modifier = Modifier
                            .height(28.dp)
                            .padding(end = 3.dp)
                    )
                }
            }
        }
    }

    /**
     * Builds one card 125dp tall. The 112dp thumbnail plus 5dp padding on each side takes 122dp,
     * leaving 3dp of vertical slack. The text column takes whatever width is left through
     * weight(1f).
     */
    @Composable
    private fun ItemRow(item: BenefitItem, isShow1x1: Boolean, onClick: (item: BenefitItem) -> Unit) {

        val shape: Shape = RoundedCornerShape(10.dp)
        val bgColor = colorResource(id = R.color.background_dark)


        // This 5dp spacer separates each card from the one above it; Content's trailing spacer
        // covers the bottom of the list.
        Spacer(Modifier.height(5.dp))
        // The whole card is a single click target and reports the item itself, not its position,
        // to the caller.
        Row(
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .background(bgColor, shape = shape)
                .shadow(5.dp, shape = shape)
                .clickable(onClick = {
                    onClick(item)

                })
                .height(125.dp)
        ) {
            // Repeats the card background and fills the card's height, so the rounded background
            // covers the full 125dp behind the image and the text.
            Row(
                modifier = Modifier
                    .background(bgColor, shape = shape)
                    .fillMaxHeight()
            ) {
                // Box stacks its children, so the plan badge from PromoCodeView is drawn over the
                // thumbnail's top-left corner rather than beside it.
                Box(
                    modifier = Modifier.padding(5.dp)
                ) {
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(item.imageUrl)
                            .crossfade(true)
                            .build(),
                        contentDescription = "",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .width(112.dp)
                            .height(112.dp)
                            .clip(RoundedCornerShape(10.dp))

                    )


                    // May draw nothing: it returns early when plans is null and shows a badge only
                    // when the tier works out to Pro or ProPlus.
                    PromoCodeView(item)
                }
                Column(
                    verticalArrangement = Arrangement.Top,
                    modifier = Modifier
                        .padding(horizontal = 5.dp, vertical = 5.dp)
                        .weight(1f)
                ) {
                    Row {
                        if (item.images.isEmpty() || item.images.size > 1) { // show the title next to the saved icon
                            // Must be written before the check further down reads it. With zero or
                            // two or more images, the title sits here next to the saved marker and
                            // no strip is shown; for example, three images give the title and no
                            // thumbnails.
                            isOverlay = true
                            Box(
                                modifier = Modifier.weight(1f)
                            ) {
                                Text(
                                    text = item.title,
                                    style = TextStyle(
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight(600),
                                        color = MaterialTheme.colorScheme.onBackground
                                    ),
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                        } else {
                            // Exactly one image: the image strip takes this slot and the title
                            // moves below it.
                            isOverlay = false
                            Row(
                                modifier = Modifier.weight(1f)
                            ) {
                                HorizontalImageList(item.images,isShow1x1);
                            }
                        }

                        if (item.isSaved){ // saved marker
                             Box(
                                 modifier = Modifier
                                     .width(30.dp)
                                     .height(30.dp)
                                     .padding(5.dp),
                                 contentAlignment = Alignment.TopEnd
                             ){
                                 // The 30dp box with 5dp padding on each side leaves a 20dp square
                                 // for the icon.
                                 Image(
                                     painter = painterResource(R.drawable.saved_ic),
                                     contentDescription = "",
                                     contentScale = ContentScale.Fit,
                                     modifier = Modifier.fillMaxSize()
                                 )
                             }
                        }
                    }
                    Spacer(Modifier.height(4.dp))
                    if (!isOverlay!!) { // with a single image the title goes below the image list

                        Text(
                            text = item.title,
                            style = TextStyle(
                                fontSize = 16.sp,
                                fontWeight = FontWeight(600),
                                color = MaterialTheme.colorScheme.onBackground
                            ),
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                    }

                    // Filling the remaining column height with BottomCenter alignment pushes the
                    // expiry label toward the bottom of the card, whether the title used one line
                    // or two.
                    Box(
                        modifier = Modifier.fillMaxHeight(),
                        contentAlignment = Alignment.BottomCenter
                    ) {
                        ExpireDateTextView(item)
                    }
                    Spacer(Modifier.height(1.dp))
                }
            }
        }


    }

    /**
     * Written by PromoCodeView and read by PlanBadgeView for the same card. As a plain var it is
     * not Compose state, so changing it does not by itself cause recomposition.
     */
    private var plan : SubscriptionTier = SubscriptionTier.Basic
    /**
     * Set by ItemRow on every card before it is read further down in the same composition, and
     * only ever assigned true or false, so the non-null assertion there sees a value.
     */
    private var isOverlay : Boolean?= false

    @Composable
    private fun PromoCodeView(item: BenefitItem){

        // A null list leaves plan untouched and draws no badge.
        if (item.plans == null) return
        // Resets plan for each card so the previous card's tier does not carry over. Later checks
        // override earlier ones, so Basic takes priority over Pro, and Pro over the ProPlus group.
        // Example: plans holding both the Pro and ProPlus values ends as Pro and shows the Pro
        // badge. Adding the Basic value, or passing an empty list, ends as Basic and shows no
        // badge.
        plan = SubscriptionTier.Basic
        if (item.plans.contains(SubscriptionTier.ProPlus.value) ||
            item.plans.contains(SubscriptionTier.AnnualProPlus.value) ||
            item.plans.contains(SubscriptionTier.Premium.value) )
        {
            plan = SubscriptionTier.ProPlus
        }
        // If no id matches, plan stays at the Basic value set above, so no badge is shown.
        if (item.plans.contains(SubscriptionTier.Pro.value)){
            plan = SubscriptionTier.Pro
        }
        if (item.plans.contains(SubscriptionTier.Basic.value) || item.plans.isEmpty()){
            plan = SubscriptionTier.Basic
        }
        // hide/show badge
        if (plan == SubscriptionTier.Pro || plan == SubscriptionTier.ProPlus) {
            // PlanBadgeView reads the plan value that was just written above.
            PlanBadgeView()
        }

    }

    @Composable
    private fun PlanBadgeView() {
        // Chooses the badge from the shared plan field: Pro draws ProBadge and the ProPlus group
        // draws ProPlusBadge.
        when (plan) {

            SubscriptionTier.Basic -> {
                ProPlusBadge()
            }

            SubscriptionTier.Pro -> {
                ProBadge()
            }

            SubscriptionTier.Premium, SubscriptionTier.ProPlus, SubscriptionTier.AnnualProPlus -> {
                ProPlusBadge()
            }

            else -> {
                // Hide the badge for other plans
            }
        }
    }

    @Composable
    private fun ProBadge(){
        // Wider than the other badge, 60dp against 36dp, with the same 17dp height and 5dp inset.
        Image(
            painter = painterResource(R.drawable.pro_pro_plus_logo),
            contentDescription = "",
            modifier = Modifier
                .padding(5.dp)
                .width(60.dp)
                .height(17.dp)
        )
    }

    @Composable
    private fun ProPlusBadge(){
        Image(
            painter = painterResource(R.drawable.ic_pro_plus_badge),
            contentDescription = "",
            modifier = Modifier
                .padding(5.dp)
                .width(36.dp)
                .height(17.dp)
        )
    }

    /**
     * Same pill as TextExpireSoon but text only, with no calendar icon, using the lately colour
     * pair.
     */
    @Composable
    private fun TextExpireLately(item: BenefitItem) {
        val shape: Shape = RoundedCornerShape(16.dp)
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
            modifier = Modifier
                .height(25.dp) // Set the height of the overlay text
                .background(AppColors.expireLatelyBackground, shape = shape)
                .padding(start = 8.dp, top = 4.dp, end = 8.dp, bottom = 4.dp)
        ) {

            Text(
                text = getExpireDateText(item),
                style = TextStyle(
                    fontSize = 12.sp,
                    lineHeight = 12.sp,
                    fontWeight = FontWeight(500),
                    color = AppColors.expireLatelyText,
                    textAlign = TextAlign.Center
                ),
                modifier = Modifier.fillMaxHeight()
            )
        }
    }

    @Composable
    private fun TextExpireSoon(item: BenefitItem) {
        val shape: Shape = RoundedCornerShape(16.dp)
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
            modifier = Modifier
                .height(25.dp)
                .background(AppColors.expireSoonBackground, shape = shape)
                .padding(start = 8.dp, top = 4.dp, end = 8.dp, bottom = 4.dp)
        ) {
            // The calendar icon comes before the date; spacedBy puts 8dp between the icon and the
            // text.
            Image(
                painter = painterResource(R.drawable.benefite_date_ic),
                contentDescription = "image description",
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .width(20.dp)
                    .height(20.dp)
            )
            Text(
                text = getExpireDateText(item),
                style = TextStyle(
                    fontSize = 12.sp,
                    lineHeight = 12.sp,
                    fontWeight = FontWeight(500),
                    color = AppColors.expireSoonText,
                    textAlign = TextAlign.Center
                ),
                modifier = Modifier.fillMaxHeight()
            )
        }
    }

    /**
     * Shows a fixed label with no date, on the translucent black pill it shares with TextClaimed.
     */
    @Composable
    private fun TextExpired() {
        val shape: Shape = RoundedCornerShape(16.dp)
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
            modifier = Modifier
                .height(25.dp) // Set the height of the overlay text
                .background(colorResource(id = R.color.black_alpha_16), shape = shape)
                .padding(start = 8.dp, top = 4.dp, end = 8.dp, bottom = 4.dp)
        ) {
            Text(
                text = "Expired",
                style = TextStyle(
                    fontSize = 12.sp,
                    lineHeight = 12.sp,
                    fontWeight = FontWeight(500),
                    color = colorResource(id = R.color.gray_white),
                    textAlign = TextAlign.Center
                ),
                modifier = Modifier.fillMaxHeight()
            )
        }
    }

    @Composable
    private fun TextClaimed() {
        val shape: Shape = RoundedCornerShape(16.dp)
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
            modifier = Modifier
                .height(25.dp) // Set the height of the overlay text
                .background(colorResource(id = R.color.black_alpha_16), shape = shape)
                .padding(start = 8.dp, top = 4.dp, end = 8.dp, bottom = 4.dp)
        ) {
            // The claimed label's text comes from a string resource and uses the theme's
            // onBackground colour instead of gray_white.
            Text(
                text = AppContext.get().getString(R.string.claimed),
                style = TextStyle(
                    fontSize = 12.sp,
                    lineHeight = 12.sp,
                    fontWeight = FontWeight(500),
                    color = MaterialTheme.colorScheme.onBackground,
                    textAlign = TextAlign.Center
                ),
                modifier = Modifier.fillMaxHeight()
            )
        }
    }

    private val localeTag: String = LocaleHelper.getLocaleTag()
}
