package zzscratch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldator.filecloudmanage.R
import com.weldator.filecloudmanage.activity.AuthAccountActivity
import com.weldator.filecloudmanage.activity.fileManager.FileManagerActivity
import com.weldator.filecloudmanage.dialog.DialogInputName
import com.weldator.filecloudmanage.dialog.DialogLoading
import com.weldator.filecloudmanage.utlis.FileSaveManager
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CloudScratchTmp {
    @After fun t() { stopKoin() }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun rows(a: Activity): List<String> {
        val rv = a.findViewById<RecyclerView>(R.id.rcv_all_file)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)); rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() }
    }
    private fun click(a: Activity, title: String) {
        val rv = a.findViewById<RecyclerView>(R.id.rcv_all_file)
        rows(a)
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_title).text == title }.performClick()
        idle()
    }

    @Test fun picker() {
        val root = Environment.getExternalStorageDirectory(); root.mkdirs()
        File(root, "a.pdf").writeText("x"); File(root, "sub").mkdirs(); File(root, "sub/b.pdf").writeText("y"); File(root, "sub/c.docx").writeText("z")
        File(root, ".h.pdf").writeText("h")
        val c = Robolectric.buildActivity(FileManagerActivity::class.java, Intent().setAction("multi choose")).setup()
        val a = c.get(); idle()
        println("root rows: " + rows(a) + " title=" + a.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar_deteail).title)
        click(a, "sub")
        println("sub rows: " + rows(a) + " title=" + a.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar_deteail).title)
        click(a, "b.pdf")
        val sel = a.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar_select)
        println("select title=" + sel.title + " visible=" + sel.visibility + " done=" + a.findViewById<View>(R.id.btn_done).visibility)
        sel.findViewById<View>(R.id.action_select).performClick(); idle()
        println("after select all title=" + sel.title)
        a.findViewById<View>(R.id.btn_done).performClick(); idle()
        println("result=" + shadowOf(a).resultCode + " " + shadowOf(a).resultIntent?.getStringArrayListExtra("list file select"))
        // single choose
        val b = Robolectric.buildActivity(FileManagerActivity::class.java, Intent()).setup().get(); idle()
        click(b, "a.pdf")
        println("single=" + shadowOf(b).resultIntent?.getStringArrayListExtra("list file select") + " finishing=" + b.isFinishing)
        // back from sub to root via parent entry
        val d = Robolectric.buildActivity(FileManagerActivity::class.java, Intent()).setup().get(); idle()
        click(d, "sub"); click(d, "..."); println("after parent: " + rows(d))
        shadowOf(d).clickMenuItem(R.id.action_show_hide_file); idle(); println("hidden shown: " + rows(d))
        shadowOf(d).clickMenuItem(R.id.action_show_hide_file); idle(); println("hidden hidden: " + rows(d))
        println("check exist: " + FileSaveManager.checkFileExist(d, "a.pdf", "X"))
        File(root, "Download/X").mkdirs(); File(root, "Download/X/a.pdf").writeText("1")
        println("check exist2: " + FileSaveManager.checkFileExist(d, "a.pdf", "X"))
    }

    @Test fun noNetwork() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
        val i = Intent(RuntimeEnvironment.getApplication(), AuthAccountActivity::class.java).setAction("google drive")
        val a = Robolectric.buildActivity(AuthAccountActivity::class.java, i).setup().get(); idle()
        println("finishing=" + a.isFinishing + " toast=" + ShadowToast.getTextOfLatestToast())
    }

    @Test fun dialogs() {
        val act = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        act.setTheme(com.obtavex.filemanager.R.style.AppTheme)
        var got: String? = null
        val dlg = DialogInputName.ExtendBuilder(act).setInputValue_2("old").setLabel_2("Label").setTitle_2("Title")
            .setCanOnTouchOutside_2(false)
            .onSetPositiveButton("OK") { d, datas -> got = datas["data input"] as String; d?.dismiss(); null }
            .onSetNegativeButton("Cancel") { d -> d.dismiss(); null }.onDismissListener { }.build()
        dlg.show(); idle()
        dlg.findViewById<android.widget.EditText>(R.id.edt_input).setText("newname")
        dlg.findViewById<View>(R.id.tv_ok).performClick(); idle()
        println("got=" + got + " showing=" + dlg.isShowing)
        val l = DialogLoading.ExtendBuilder(act).setCancelable_2(false).setCanOnTouchOutside_2(false).build() as DialogLoading
        l.show(); l.onBackPressed(); println("loading showing after back=" + l.isShowing); l.dismiss(); println("after dismiss=" + l.isShowing)
    }
}
