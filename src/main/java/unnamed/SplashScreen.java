/*
 * An intro animation driven by a timer that raises frame every 100 ms and asks for a repaint,
 * while paint decides what to draw from frame alone. While frame is below 2, paint clears the
 * screen and starts an audio clip. Each later range shows one splash image, loaded when first
 * needed and cleared on the range's last frame so the next range loads its own, often placed by
 * frame. From frame 300, or on any key, handleKey stops the sound, cancels the timer and switches
 * to IntroScreen.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SplashScreen extends BaseScreen {
   public Image splashImage = null;
   public Timer timer;
   public int frame = 0;
   public Player player;

   public SplashScreen() {
	   // The task runs on the timer thread with no initial delay, raising frame about ten times a
	   // second.
	   timer = new Timer();
	   timer.schedule(new TimerTask() {

	    public final void run() {
	        frame++;
	        repaintScreen();
	    }
	}, 0, 100);
   
   }

   public final void paint(Graphics g) {

       // Errors while creating or starting the player are ignored, so the animation goes on
       // without sound.
       if (frame < 2) {
    	   g.setColor(0, 0, 0);
           g.fillRect(0, 0, getWidth(), getHeight());

           try {
               player = Manager.createPlayer(this.getClass().getResourceAsStream("/Splash/tizer.amr"), "audio/amr");
               try {
                   player.realize();
               } catch (Exception e) {
               }
               player.prefetch();
               player.start();
           } catch (Exception e) {
           }
           // Cleared so the first image range loads its own picture.
           splashImage = null;
       } else if (frame < 10) {
           if (splashImage == null) {
        	   splashImage = ImageLoader.loadImage("/Splash/1.SCI");
           }
           g.drawImage(splashImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
           if (frame == 9) {
               splashImage = null;
           }
       } else if (frame < 20) {
           // Only frame 10 clears to black, wiping the previous picture once.
           if (frame < 11) {
            	   g.setColor(0, 0, 0);
                   g.fillRect(0, 0, getWidth(), getHeight());
           }
           if (splashImage == null) {
               splashImage = ImageLoader.loadImage("/Splash/p1.SCI");
           }
           g.drawImage(splashImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
           if (frame == 19) {
               splashImage = null;
           }
       } else if (frame < 35) {
           if (splashImage == null) {
               splashImage = ImageLoader.loadImage("/Splash/p2.SCI");
           }
           // Anchored at the screen's bottom-right corner.
           g.drawImage(splashImage, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
           if (frame == 34) {
               splashImage = null;
               // Fills the screen once with the last colour set as this range ends.
               g.fillRect(0, 0, getWidth(), getHeight());
           }
       } else if (frame < 55) {
           if (splashImage == null) {
               splashImage = ImageLoader.loadImage("/Splash/2.SCI");
           }
           // x equals frame, so the image moves right one pixel per tick, from x 35 to x 54.
           g.drawImage(splashImage, frame, getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
           if (frame == 54) {
               splashImage = null;
           }
       } else if (frame < 85) {
           if (splashImage == null) {
               splashImage = ImageLoader.loadImage("/Splash/3.SCI");
           }

    	   g.fillRect(0, 0, getWidth(), getHeight());
           // The right edge sits at width - frame/2; on a 240-wide screen it moves from 213 at
           // frame 55 to 198 at frame 84.
           g.drawImage(splashImage, getWidth() - frame / 2, getHeight() / 2, Graphics.RIGHT | Graphics.VCENTER);
           if (frame == 84) {
               splashImage = null;
           }
       } else if (frame < 100) {
           if (splashImage == null) {
               splashImage = ImageLoader.loadImage("/Splash/4.SCI");
           }

    	   g.fillRect(0, 0, getWidth(), getHeight());
           // Rises one pixel per tick from the centre: offset 0 at frame 85 and 14 at frame 99.
           g.drawImage(splashImage, getWidth() / 2, getHeight() / 2 - (frame - 85), Graphics.HCENTER | Graphics.VCENTER);
           if (frame == 99) {
               splashImage = null;
           }
       } else if (frame < 130) {
           if (splashImage == null) {
               splashImage = ImageLoader.loadImage("/Splash/5.SCI");
           }
           g.fillRect(0, 0, getWidth(), getHeight());
           // The top-left corner moves diagonally from (100, 100) to (129, 129).
           g.drawImage(splashImage, frame, frame, Graphics.LEFT | Graphics.TOP);
           if (frame == 129) {
               splashImage = null;
           }
       } else if (frame < 180) {
           if (splashImage == null) {
               splashImage = ImageLoader.loadImage("/Splash/6.SCI");
           }
           g.fillRect(0, 0, getWidth(), getHeight());
           // The bottom-right corner moves up and left from the screen corner by frame - 130
           // pixels, 0 to 49.
           g.drawImage(splashImage, getWidth() - (frame - 130), getHeight() - (frame - 130), Graphics.BOTTOM | Graphics.RIGHT);
           if (frame == 179) {
               splashImage = null;
           }
       } else if (frame < 230) {
           if (splashImage == null) {
               splashImage = ImageLoader.loadImage("/Splash/7.SCI");
           }
           g.fillRect(0, 0, getWidth(), getHeight());
           // Slides left by frame - 180 pixels from the right edge, 0 to 49.
           g.drawImage(splashImage, getWidth() - (frame - 180), getHeight() / 2, Graphics.RIGHT | Graphics.VCENTER);
           if (frame == 229) {
               splashImage = null;
           }
       } else if (frame < 300) {
           if (splashImage == null) {
               splashImage = ImageLoader.loadImage("/Splash/p8.SCI");
               // The last image is never cleared, so this fill runs only on the paint that loads
               // it.
               g.fillRect(0, 0, getWidth(), getHeight());
           }
           g.drawImage(splashImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
       } else {
           // Ends the splash by the same path as a key press.
           handleKey(-5);
       }
   }

   
   /**
    * Any key skips the rest of the animation. A stop error is ignored, including one where the
    * player was never created, and cancelling the timer ends further repaints.
    */
   public final boolean handleKey(int n) {
       try {
           player.stop();
       } catch (Exception e) {
       }
       timer.cancel();
       MainCanvas.instance.setScreen(new IntroScreen());
       return true;
   }
}
