/*
 * Lets saved-article rows be removed by swiping them left, drawing a light grey strip with a
 * delete icon in the space the moving row uncovers. The touch helper calls onChildDraw on every
 * frame of the swipe and calls onSwiped once the swipe finishes, which passes the row's position
 * to the adapter's removeArticle. Dragging rows to reorder them is turned off.
 */
package com.meldabex.insights.homenew.savedarticles.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.meldabex.insights.R

/**
 * Passing 0 and LEFT to SimpleCallback allows no drag directions and only left swipes.
 */
class SwipeToDeleteHelper(context: Context?, private val savedArticlesAdapter: SavedArticlesAdapter) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    private val deleteIcon: Drawable? =
        context?.let { ContextCompat.getDrawable(it, R.drawable.ic_delete_24) }
    /**
     * The icon size is read once here and reused for the layout on every frame.
     */
    private var iconWidth: Int? = deleteIcon?.intrinsicWidth
    private var iconHeight: Int? = deleteIcon?.intrinsicHeight
    private val background: ColorDrawable = ColorDrawable()
    private val backgroundColor = Color.parseColor("#f0f0f0")
    /**
     * CLEAR mode erases the pixels it covers instead of painting over them.
     */
    private val clearPaint: Paint =
        Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) =
        false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val adapterPosition = viewHolder.adapterPosition
        savedArticlesAdapter.removeArticle(adapterPosition)
    }

    override fun onChildDraw(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val itemView = viewHolder.itemView
        // A dX of zero with no active touch means the row has settled back after a cancelled
        // swipe.
        val isCanceled = dX == 0f && !isCurrentlyActive

        if (isCanceled) {
            // Erases the strip between the row's shifted right edge and its resting right edge.
            canvas.drawRect(
                itemView.right + dX,
                itemView.top.toFloat(),
                itemView.right.toFloat(),
                itemView.bottom.toFloat(),
                clearPaint
            )
            super.onChildDraw(
                canvas,
                recyclerView,
                viewHolder,
                dX,
                dY,
                actionState,
                isCurrentlyActive
            )
            return
        }

        // dX is negative for left swipes, so the bounds run from right + dX to right; for example,
        // right 1080 and dX −300 give 780 to 1080.
        background.color = backgroundColor
        background.setBounds(
            itemView.right + dX.toInt(),
            itemView.top,
            itemView.right,
            itemView.bottom
        )
        background.draw(canvas)

        val itemHeight = itemView.bottom - itemView.top
        // The margin equals the top gap, so the icon sits as far in from the right edge as from
        // the top; for example, height 168 and icon 24 give a margin of 72 and a left of 984.
        val iconTop = itemView.top + (itemHeight - iconHeight!!) / 2
        val iconMargin = (itemHeight - iconHeight!!) / 2
        val iconLeft = itemView.right - iconMargin - iconWidth!!
        val iconRight = itemView.right - iconMargin
        val iconBottom = iconTop + iconHeight!!

        deleteIcon?.setBounds(iconLeft, iconTop, iconRight, iconBottom)
        deleteIcon?.draw(canvas)

        // Runs after the background is drawn, so the translated row is painted over it.
        super.onChildDraw(
            canvas,
            recyclerView,
            viewHolder,
            dX,
            dY,
            actionState,
            isCurrentlyActive
        )
    }
}
