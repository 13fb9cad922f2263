package de.brimetia.network;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import de.brimetia.network.custom.LessonCellView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimetableScratchTest extends TimetableTestBase {
    static void shot(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView().getRootView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/tt_" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test
    public void scratch() throws Exception {
        long ph = subject("Physics", "PH");
        lesson(ph, 2, 930, 1015, "Mrs Jones", "Lab 2");
        lesson(subject("Art", "AR"), 2, 800, 930, null, "");
        lesson(subject("Biology", "BIO"), 2, 815, 900, null, "");
        lesson(subject("Music", "MU"), 0, 1100, 1145, "Mr Bach", "Hall");
        taskAndGrade(ph, "Lab report", "Optics test");
        ActivityMain main = start(ActivityMain.class, new Intent(app, ActivityMain.class));
        main.selectDrawerItem(R.id.menu_drawer_main_fragments_timetable);
        idle();
        await(currentTimetablePage(main), LessonCellView.class);
        idle();
        shot(main, "main");
        ActivitySubject s = start(ActivitySubject.class, ActivitySubject.newIntent(app, ph));
        await(s, android.widget.TextView.class); for (int i = 0; i < 30; i++) { idle(); Thread.sleep(20);} 
        shot(s, "edit");
        ActivitySubjectAdd add = start(ActivitySubjectAdd.class, new Intent(app, ActivitySubjectAdd.class));
        idle();
        shot(add, "add");
    }
}
