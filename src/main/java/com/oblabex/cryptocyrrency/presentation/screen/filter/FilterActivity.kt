/*
 * Renders the filter screen as a single Compose column that stacks a header above the filter
 * items, aligned to the top-start corner.
 */
package com.oblabex.cryptocyrrency.presentation.screen.filter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import unnamed.BaseComposeActivity

class FilterActivity : BaseComposeActivity() {

    @Composable
    override fun Content() {
        // Children are laid out in call order, so the header stays above the items.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            HeaderView()
            FilterItemsView()
        }
    }

    @Composable
    private fun HeaderView(){

    }

    @Composable
    private fun FilterItemsView(){

    }
}
