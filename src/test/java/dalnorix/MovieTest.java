package dalnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.VideoView;

import hk.com.cyrolia.sk.Game;
import hk.com.cyrolia.sk.GameTestRunner;
import hk.com.cyrolia.sk.ShinoMas;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

/** The engine's movie: a VideoView over the game that switches to the movie file once prepared. */
@RunWith(GameTestRunner.class)
public class MovieTest {

	/** A player that records the movie it is given and whether it was started. */
	static class Player extends MediaPlayer {
		final List<String> calls = new ArrayList<>();

		@Override public void setDataSource(FileDescriptor fd) throws IOException {
			calls.add(new String(new FileInputStream(fd).readAllBytes(), StandardCharsets.UTF_8));
		}

		@Override public void prepareAsync() {
		}

		@Override public void start() {
			calls.add("start");
		}

		@Override public void seekTo(int ms) {
			calls.add("seek " + ms);
		}
	}

	private static List<VideoView> videoViews(ShinoMas a) {
		ShadowLooper.idleMainLooper();
		List<VideoView> found = new ArrayList<>();
		ViewGroup content = a.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof VideoView) {
				found.add((VideoView) content.getChildAt(i));
			}
		}
		return found;
	}

	/** Prepares the view's player twice, as the bundled clip and then the movie file get ready. */
	private static List<String> prepare(VideoView v) {
		Player p = new Player();
		shadowOf(v).getOnPreparedListener().onPrepared(p);
		shadowOf(v).getOnPreparedListener().onPrepared(p);
		return p.calls;
	}

	@Test
	public void namedAndDefaultMoviesPlayPauseResumeAndStop() throws Exception {
		ActivityController<ShinoMas> c = Game.start();
		ShinoMas a = c.get();
		File dir = new File(a.getFilesDir(), "assets/movie");
		dir.mkdirs();
		Files.writeString(new File(dir, "KaguraOP.mp4").toPath(), "default movie");
		Files.writeString(new File(dir, "op2.mp4").toPath(), "named movie");
		CCallJavaFunc f = new CCallJavaFunc();

		f.VideoView("op2");
		f.VideoView();
		List<VideoView> views = videoViews(a);
		assertEquals(1, views.size());
		VideoView v = views.get(0);
		assertEquals("android.resource://" + a.getPackageName() + "/" + R.raw.alwaysazero, shadowOf(v).getVideoURIString());
		assertTrue(f.VideoViewIsPlay());
		assertFalse(f.VideoViewIsPause());

		f.VideoViewPause();
		ShadowLooper.idleMainLooper();
		assertTrue(f.VideoViewIsPause());
		assertEquals(ShadowVideoView.SUSPEND, shadowOf(v).getCurrentVideoState());
		f.VideoViewResume();
		ShadowLooper.idleMainLooper();
		assertEquals(ShadowVideoView.RESUME, shadowOf(v).getCurrentVideoState());
		assertEquals(List.of("named movie", "start", "seek 0"), prepare(v));
		assertFalse(f.VideoViewIsPause());

		f.VideoViewStopPlayback();
		assertEquals(0, videoViews(a).size());
		assertFalse(f.VideoViewIsPlay());

		f.VideoView();
		assertEquals(List.of("default movie", "start"), prepare(videoViews(a).get(0)));
		f.VideoViewStopPlayback();
		assertEquals(0, videoViews(a).size());

		// a movie whose file is missing ends at once: its view goes and nothing plays
		f.VideoView("missing");
		shadowOf(videoViews(a).get(0)).getOnPreparedListener().onPrepared(new Player());
		assertEquals(0, videoViews(a).size());
		assertFalse(f.VideoViewIsPlay());
		f.VideoViewStopPlayback();
		Game.end(c);
	}
}
