package org.lansaza.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The launcher: the preset loader, which lists the presets that a space can load.
 */
class LoaderListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.k_loader_activity)
        findViewById<RecyclerView>(R.id.loader_list)!!.layoutManager = LinearLayoutManager(this)
    }
}
