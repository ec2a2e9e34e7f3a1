/*
 * Builds its list in code, with no layout, one row per file in the folder. recordings and the row
 * names are filled in the same order, so a tapped position indexes the matching file. One
 * MediaPlayer at a time is kept in player: play() releases the old one first, and onDestroy
 * releases the last.
 */
package net.talrolor.panic.button.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the recordings in the One2Many folder of external storage and plays the one tapped.
 */
public class AudioActivity extends AppCompatActivity {

    private final List<File> recordings = new ArrayList<>();
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // listFiles returns null when the folder is missing or unreadable; that case and an empty
        // folder both close the screen at once.
        File[] files = new File(Environment.getExternalStorageDirectory() + "/One2Many/").listFiles();
        if (files == null || files.length == 0) {
            Toast.makeText(this, "No audio file available !", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Files sort by path name, so the rows appear in name order.
        Arrays.sort(files);
        List<String> names = new ArrayList<>();
        for (File file : files) {
            recordings.add(file);
            names.add(file.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(recordings.get(position));
            }
        });
        setContentView(list);
    }

    private void play(File recording) {
        // Releasing first stops any recording still playing, so tapping a second file replaces the
        // first instead of overlapping it.
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(recording.getAbsolutePath());
            // prepare() blocks until the file is ready. An unreadable or unsupported file throws
            // IOException, and only a toast is shown.
            player.prepare();
            player.start();
            Toast.makeText(this, "Playing " + recording.getName(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, "Cannot play " + recording.getName(), Toast.LENGTH_SHORT).show();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the player when the screen goes away.
        release();
        super.onDestroy();
    }
}
