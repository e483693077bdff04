package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen extends BaseScreen {
    public int scrollY;  // 控制图片的垂直滚动位置
    public Image logo;  // 启动画面图片
    public Timer timer;  // 定时器，用于控制滚动动画的刷新频率

    public AboutScreen() {
        this.timer = null;  // 定时器
        this.scrollY = 50;  // 图片起始滚动位置
        this.logo = null;  // 图片初始为空
        this.timer = new Timer();  // 创建定时器
        // The timer drives the animation. Each paint moves the logo 1 pixel, so at 100 ms per tick
        // it scrolls about 10 pixels a second.
        this.timer.schedule(new TimerTask() {
            public final void run() {
                AboutScreen.repaintScreen();  // 定时刷新屏幕
            }
        }, 0L, 100L);  // 每隔100ms执行一次
    }

    public final void paint(Graphics g) {
        if (logo == null) {
            logo = ImageLoader.loadImage("/og.SCI");  // 加载图片
        }

        g.setColor(0, 0, 0);  // 设置背景为黑色
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(logo, getWidth() / 2, scrollY, Graphics.HCENTER | Graphics.TOP);  // 绘制图片

        scrollY--;  // 向上滚动图片
        // Once the logo has fully left the top, it re-enters from the bottom edge.
        if (scrollY < -logo.getHeight()) {
            scrollY = getHeight();  // 当图片完全滚出屏幕时，重置位置
        }

        super.paint(g);  // 调用父类的paint方法
    }

    public final boolean handleKey(int keyCode) {
        // The timer must be cancelled, or it keeps repainting after the screen is left.
        timer.cancel();  // 取消定时器
        MainCanvas.instance.setScreen(new IntroScreen());  // 切换到介绍页面
        return true;
    }
}
