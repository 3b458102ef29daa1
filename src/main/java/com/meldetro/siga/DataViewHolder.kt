/*
 * Declares a view holder that adds nothing beyond MainViewHolder.
 */
package com.meldetro.siga

import android.view.View

class DataViewHolder(view: View) : MainViewHolder(view)
