/*
 * Shows a loading label and a progress gauge while a background thread builds geometry and loads
 * textures, atlases, sound effects and music. init takes the two sprites from a small atlas, and
 * onEnter places them, records the gauge's full texture rectangle and starts LoadThread. Each
 * onLoad call then redraws the gauge one step wider. The thread ends by restoring sound settings
 * and setting the volatile isLoadComplete flag, which update polls to replace this scene with
 * MainMenuScene. onExit detaches both sprites.
 */
package com.gallaria.idp;

import android.util.Log;
import android.view.View;

import com.gallaria.idp.dena.R;

import net.alsavex.chaos.ChsRect;
import net.alsavex.chaos.ChsResourceLoadListener;
import net.alsavex.chaos.ChsResourceManager;
import net.alsavex.chaos.ChsScene;
import net.alsavex.chaos.ChsSceneManager;
import net.alsavex.chaos.ChsSprite;

/**
 * Load画面<br>
 * 
 */
public class LoadScene extends ChsScene implements ChsResourceLoadListener {

    /** 全体のリソース ファイル数 */
    private static final float RESOURCE_MAX = 106;
    /** 現在のリソース ファイル数 */
    private int resourceCount = -1;
    /** ロード完了フラグ */
    private volatile boolean isLoadComplete = false;
    /** Loading Label */
    private ChsSprite loadingLabel;
    /** ロード進捗バー */
    private ChsSprite loadingGauge;
    /** 進捗バー幅 */
    private float gaugeWidth;
    /** 進捗バー高 */
    private float gaugeHeight;
    /** 進捗バーx */
    private float gaugeX;
    /** 進捗バーy */
    private float gaugeY;
    /** リソース管理者 */
    ChsResourceManager resMgr;

    @Override
    public void init() {
        resMgr = ChsResourceManager.getInstance();
        resMgr.loadAtlas("loading", false);
        loadingLabel = resMgr.getSprite("loading.png");
        loadingGauge = resMgr.getSprite("loading_gauge.png");
    }

    @Override
    public void onEnter() {
        // 進捗バーとLoadingラベルを表示
        ADragPaperActivity.app.setMobageToolbar(View.INVISIBLE);
        // Both sprites share one x, set back from scrWidth by the label width, and the label sits
        // a further two label heights lower than the gauge.
        float x = scrWidth - loadingLabel.width;
        float y = scrHeight - loadingGauge.height * 2;
        loadingGauge.setPosition(x, y);
        this.root2d.addChild(loadingGauge);
        y -= loadingLabel.height * 2;
        loadingLabel.setPosition(x, y);
        this.root2d.addChild(loadingLabel);

        // The full rectangle is saved before any shrinking, so onLoad rebuilds each width from
        // these fixed values instead of from an already cut one.
        ChsRect rect = loadingGauge.getTextureRect();
        gaugeX = rect.origin.x;
        gaugeY = rect.origin.y;
        gaugeWidth = loadingGauge.width;
        gaugeHeight = rect.size.height;
        // ロードカウンタ初期化
        resourceCount = -1;
        onLoad();
        // 非同期モードに
        resMgr.loadListener = this;
        Thread loadTh = new Thread(new LoadThread());
        loadTh.start();
    }

    @Override
    public void onExit() {
        this.root2d.removeChild(loadingLabel);
        this.root2d.removeChild(loadingGauge);
        loadingLabel.resetImage();
    }

    @Override
    public void update(float dt) {
        // The flag is written by LoadThread and read here on the scene side, which is why it is
        // volatile.
        if (isLoadComplete) {
            Log.i("ADragPaperActivity", "go MainMenuScene");
            ChsSceneManager.getInstance().replaceScene("MainMenuScene");
        }
    }

    @Override
    public void onResume() {
        ADragPaperActivity.app.sendMessToMe(2);
    }

    /**
     * ロード進捗を報告
     */
    @Override
    public void onLoad() {
        resourceCount++;
        // RESOURCE_MAX is a float, so the division is not truncated to zero. For example, 53 calls
        // give 53 / 106 = 0.5, so half of gaugeWidth is shown.
        float w = resourceCount / RESOURCE_MAX * gaugeWidth;
        ChsRect rect = new ChsRect(gaugeX, gaugeY, w, gaugeHeight);
        loadingGauge.setTextureRect(rect);
    }

    class LoadThread implements Runnable {

        @Override
        public void run() {
            // Kept true for the whole run and set back to false just before completion is flagged.
            resMgr.isAsync = true;
            CylinderGeomData cGeom = new CylinderGeomData();
            cGeom.init(19.8f, CylinderGeomData.CylinderLength, CylinderGeomData.CylinderTessellation);
            resMgr.addObj("CylinderGeom", cGeom);
            CurveGeomData curveGeomData = new CurveGeomData();
            curveGeomData.init(CylinderGeomData.CylinderRadius, CylinderGeomData.CylinderLength,
                    CylinderGeomData.CylinderTessellation);
            resMgr.addObj("CurveGeom", curveGeomData);
            PlaneGeomData data = new PlaneGeomData();
            data.init(600, 600);
            resMgr.addObj("PlaneGeom", data);
            // Basic background texture.
            resMgr.loadTexture("background_tile.png");
            // Load Buttonの画像
            resMgr.loadAtlas("buttons", true);
            // Load Widget画像
            resMgr.loadAtlas("widgets", true);
            // Load SEs. 
            audioEngine.loadSe("1click.ogg");
            // Each sound file is followed by an explicit onLoad, so the gauge moves one step per
            // sound.
            onLoad();
            audioEngine.loadSe("8toilet.ogg");
            onLoad();
            audioEngine.loadSe("tear_paper.ogg");
            onLoad();
            // Load BGMs.
            audioEngine.loadBgm(R.raw.toilet_bgm);
            onLoad();
            // 状態の復旧
            audioEngine.isSEEnable = setting.getBoolean("SoundFX", true);
            audioEngine.isBGMEnable = setting.getBoolean("Music", true);
            resMgr.isAsync = false;
            // Set after isAsync is cleared, so update switches scenes only once every load in this
            // run has returned.
            isLoadComplete = true;
            resMgr.loadListener = null;
        }
    }

}
