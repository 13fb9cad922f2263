package de.brimetia.network;

import android.support.v7.widget.RecyclerView;
import de.brimetia.network.model.IntValue;
import de.brimetia.network.provider.SchoolDatabase;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScratchTasksTest {
    @Test
    public void restart() {
        android.app.Application context = RuntimeEnvironment.getApplication();
        PlannerTesting.timetable(context);
        SchoolDatabase db = new SchoolDatabase(context);
        db.openWritable();
        db.insertEvent("Exam", 0, "", "", -1, System.currentTimeMillis(), -1, false, false);
        db.close();
        ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup();
        c.get().selectDrawerItem(R.id.menu_drawer_main_fragments_calendar);
        RecyclerView list = PlannerTesting.list(c.get(), R.id.fragment_event_recycler);
        PlannerTesting.await(() -> list.getAdapter().getItemCount() > 0);
        System.out.println("COUNT0 " + list.getAdapter().getItemCount());
        EventBus.getDefault().post(new IntValue(238101));
        PlannerTesting.await(() -> list.getAdapter().getItemCount() > 0);
        System.out.println("COUNT1 " + list.getAdapter().getItemCount());
        c.pause().stop().restart().start().resume();
        PlannerTesting.await(() -> true);
        for (int i = 0; i < 30; i++) PlannerTesting.await(() -> true);
        System.out.println("COUNT2 " + list.getAdapter().getItemCount());
    }
}
