package com.allafen.ui

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/** A thin line between the rows of a vertical list. */
class CommentItemDecoration(context: Context) : DividerItemDecoration(context, VERTICAL)
