/*
 * Marks loading rows, which MainFragmentAdapter's onBindViewHolder leaves unbound.
 */
package com.meldetro.siga

import android.view.View

class ProgressViewHolder(view: View) : MainViewHolder(view) {
}
