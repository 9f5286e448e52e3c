package net.alsavex.chaos;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.opengles.GL10;

/**
 * Loads and shares textures, sprites and shared objects. Images are decoded at once; the GL upload
 * runs on the render thread, at the next frame while isAsync is set (a loader thread has no GL).
 * A texture is shared by name (asset path or drawable id) and deleted when the last user releases
 * it.
 */
public final class ChsResourceManager {
	private static final String TAG = "ChsResourceManager";
	private static ChsResourceManager instance = null;
	
	public boolean isAsync = false;
	public ChsResourceLoadListener loadListener = null;
	
	private GL10 gl = null;
	private String extensions = "";
	private final HashMap<Object, ChsTexture> textures = new HashMap<Object, ChsTexture>();
	private final HashMap<Object, Integer> textureUsers = new HashMap<Object, Integer>();
	private final HashMap<String, ChsSprite> sprites = new HashMap<String, ChsSprite>();
	private final HashMap<String, Object> objs = new HashMap<String, Object>();
	private final ConcurrentLinkedQueue<Runnable> uploads = new ConcurrentLinkedQueue<Runnable>();
	
	public static synchronized ChsResourceManager getInstance(){
		if(instance == null){
			instance = new ChsResourceManager();
		}
		return instance;
	}
	
	/**
	 * The next getInstance gives a fresh manager, for a new GL context.
	 */
	static synchronized void purge(){
		instance = null;
	}
	
	void setGL(GL10 gl){
		this.gl = gl;
		extensions = gl.glGetString(GL10.GL_EXTENSIONS);
	}
	
	public boolean isFrameBufferSupported(){
		return extensions != null && extensions.contains("GL_OES_framebuffer_object");
	}
	
	public int getDensity(){
		return ChsGame.activeGame.activity.getResources().getDisplayMetrics().densityDpi;
	}
	
	public synchronized ChsTexture loadTexture(String name){
		ChsTexture tex = share(name);
		if(tex != null){
			return tex;
		}
		InputStream in = null;
		try {
			in = ChsGame.activeGame.activity.getAssets().open(name);
			return add(name, BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			Log.e(TAG, "no texture " + name, e);
			return null;
		} finally {
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	public synchronized ChsTexture loadTexture(int resId){
		ChsTexture tex = share(Integer.valueOf(resId));
		if(tex != null){
			return tex;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		return add(Integer.valueOf(resId),
				BitmapFactory.decodeResource(ChsGame.activeGame.activity.getResources(), resId, opts));
	}
	
	private ChsTexture share(Object key){
		ChsTexture tex = textures.get(key);
		if(tex != null){
			textureUsers.put(key, textureUsers.get(key) + 1);
		}
		return tex;
	}
	
	/**
	 * Each new texture is reported to loadListener.
	 */
	private ChsTexture add(Object key, final Bitmap bmp){
		final ChsTexture tex = new ChsTexture();
		tex.width = bmp.getWidth();
		tex.height = bmp.getHeight();
		textures.put(key, tex);
		textureUsers.put(key, 1);
		Runnable upload = new Runnable(){
			@Override
			public void run() {
				int[] ids = new int[1];
				gl.glGenTextures(1, ids, 0);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
				bmp.recycle();
				tex.texutureId = ids[0];
			}
		};
		if(isAsync){
			uploads.add(upload);
		}else{
			upload.run();
		}
		if(loadListener != null){
			loadListener.onLoad();
		}
		return tex;
	}
	
	/**
	 * Runs the uploads waiting for the render thread.
	 */
	void uploadTextures(){
		Runnable upload;
		while((upload = uploads.poll()) != null){
			upload.run();
		}
	}
	
	public void releaseTexture(String name){
		release(name);
	}
	
	public void releaseTexture(int resId){
		release(Integer.valueOf(resId));
	}
	
	private synchronized void release(Object key){
		Integer users = textureUsers.get(key);
		if(users == null){
			return;
		}
		if(users > 1){
			textureUsers.put(key, users - 1);
			return;
		}
		textureUsers.remove(key);
		ChsTexture tex = textures.remove(key);
		gl.glDeleteTextures(1, new int[]{tex.texutureId}, 0);
	}
	
	/**
	 * Each image under assets/name/ becomes a sprite registered under its path in that folder:
	 * widgets/wgt/wgt_ready.png is the sprite "wgt/wgt_ready.png". isAsync tells whether the caller
	 * is off the render thread.
	 */
	public synchronized void loadAtlas(String name, boolean isAsync){
		boolean wasAsync = this.isAsync;
		this.isAsync = isAsync;
		loadAtlasFolder(name, "");
		this.isAsync = wasAsync;
	}
	
	private void loadAtlasFolder(String folder, String prefix){
		String[] files;
		try {
			files = ChsGame.activeGame.activity.getAssets().list(folder);
		} catch (IOException e) {
			Log.e(TAG, "no atlas " + folder, e);
			return;
		}
		for(String file : files){
			if(file.endsWith(".png")){
				ChsSprite spr = new ChsSprite();
				spr.setImage(folder + "/" + file);
				addSprite(prefix + file, spr);
			}else{
				loadAtlasFolder(folder + "/" + file, prefix + file + "/");
			}
		}
	}
	
	public synchronized void addSprite(String key, ChsSprite spr){
		sprites.put(key, spr);
	}
	
	/**
	 * Gives a new copy of the registered sprite, so that scenes using the same key can place it
	 * each their own way. Runs on the render thread, so waiting uploads are done first and the
	 * copy takes the uploaded texture id.
	 */
	public synchronized ChsSprite getSprite(String key){
		uploadTextures();
		return sprites.get(key).clone();
	}
	
	public synchronized void addObj(String name, Object obj){
		objs.put(name, obj);
	}
	
	public synchronized Object getObj(String name){
		return objs.get(name);
	}
	
	public AssetFileDescriptor open(String name){
		try {
			return ChsGame.activeGame.activity.getAssets().openFd(name);
		} catch (IOException e) {
			Log.e(TAG, "no asset " + name, e);
			return null;
		}
	}
	
	public ChsRenderTarget createRenderTarget(float width, float height){
		return new ChsRenderTarget(gl, width, height);
	}
}
