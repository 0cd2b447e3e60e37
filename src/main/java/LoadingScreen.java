/*
 * Keeps a loading animation centred at 160,240 and one pending Runnable. show sets the frame,
 * stores the callback and raises loading, and hide clears both; the tasks in this code call hide
 * themselves when they finish.
 */
import java.io.IOException;
import javax.microedition.lcdui.Image;

public class LoadingScreen {

	Image loadingImage;
	FrameRenderer loadingView;
	boolean loading;
	Runnable callback;
	
	public LoadingScreen() {
		try {
			loadingImage = Image.createImage("/loading");
			loadingView = new FrameRenderer(8, 8, 0, loadingImage, true);
			loadingView.setPosition(160, 240);
		} catch (IOException e) {
		}
	}
	public void show(int frame, Runnable callback) {
			loadingView.setFrame(frame);
			this.callback = callback;
			loading = true;
	}
	public void show(Runnable callback) {
			show(0, callback);
	}
	public void hide() {
		callback = null;
		loading = false;
	}
}
