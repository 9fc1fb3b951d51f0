/*
 * The stats are loaded once in onCreate, on the main thread, using the "rule" and "act_cat_id"
 * prefs, and handed to a custom View that draws them. Each stat gets an equal-width column with a
 * grey track and a green bar whose height is its done share, labelled as index: done/counted.
 */
package com.cymetra.haj.android.activities

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.cymetra.haj.android.database.Database_haj
import com.cymetra.haj.android.sampleClasses.CHART_DATA

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * The agent's progress: a bar per action of the agent's category, the share of its tasks for the
 * agent's rule that are done.
 */
class Activity_chartView : AppCompatActivity() {
    lateinit var stats: List<CHART_DATA>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sp = getSharedPreferences("user", Context.MODE_PRIVATE)
        stats = Database_haj(this).myDao().get_statsForChart(sp.getString("rule", "") ?: "", sp.getString("act_cat_id", "") ?: "")
        setContentView(ChartView(this, stats))
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    class ChartView(context: Context, private val stats: List<CHART_DATA>) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        override fun onDraw(canvas: Canvas) {
            canvas.drawColor(Color.WHITE)
            // With no stats only the white background is drawn, which also avoids dividing the
            // width by zero.
            if (stats.isEmpty()) return
            val slot = width / stats.size.toFloat()
            val base = height * 0.9f
            paint.textSize = 32f
            stats.forEachIndexed { i, s ->
                val share = if (s.counted > 0) s.done / s.counted.toFloat() else 0f
                paint.color = Color.LTGRAY
                // Each bar keeps a 20% margin on both sides of its slot, and the track spans from
                // 10% to 90% of the height.
                canvas.drawRect(i * slot + slot * 0.2f, height * 0.1f, (i + 1) * slot - slot * 0.2f, base, paint)
                paint.color = Color.rgb(0, 105, 92)
                canvas.drawRect(i * slot + slot * 0.2f, base - share * height * 0.8f, (i + 1) * slot - slot * 0.2f, base, paint)
                paint.color = Color.BLACK
                canvas.drawText("${s.index}: ${s.done}/${s.counted}", i * slot + slot * 0.2f, height * 0.97f, paint)
            }
        }
    }
}
