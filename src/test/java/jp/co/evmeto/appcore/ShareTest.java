package jp.co.evmeto.appcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import jp.co.evmeto.appcore.proxy.JavaUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

/** sendFacebook and sendTwitter: the share goes to the installed app, or its store page opens. */
public class ShareTest extends AppTest {
	private final Media media = new Media();

	/**
	 * The host's part: a media store that takes the _data path the app gives. Robolectric's own
	 * fake refuses _data from every app, whatever its target SDK.
	 */
	private static class Media extends ContentProvider {
		ContentValues inserted;
		public boolean onCreate() { return true; }
		public Uri insert(Uri uri, ContentValues values) { inserted = values; return ContentUris.withAppendedId(uri, 1); }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void registerMediaStore() {
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}

	private int image() throws Exception {
		try (InputStream png = activity.getResources().openRawResource(R.drawable.ic_launcher)) {
			return JavaUtil.createUIImage(png.readAllBytes());
		}
	}

	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void facebookInstalledGetsTextAndJpeg() throws Exception {
		install("com.facebook.katana");
		int id = image();
		Bitmap png = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
		JavaUtil.sendFacebook("txt", "https://example.com/", id);
		Launch.idle();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.facebook.katana", sent.getPackage());
		assertEquals("txt https://example.com/", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		File jpeg = new File(Environment.getExternalStorageDirectory(), "Pictures/scrnshot.jpg");
		assertEquals(jpeg.getPath(), media.inserted.getAsString(MediaStore.Images.Media.DATA));
		assertEquals("image/jpeg", media.inserted.getAsString(MediaStore.Images.Media.MIME_TYPE));
		byte[] bytes = Files.readAllBytes(jpeg.toPath());
		assertEquals(0xff, bytes[0] & 0xff);
		assertEquals(0xd8, bytes[1] & 0xff);
		assertEquals(png.getWidth(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());
	}

	@Test
	public void twitterInstalledGetsTheShare() throws Exception {
		install("com.twitter.android");
		JavaUtil.sendTwitter("txt", "url", image());
		Launch.idle();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.twitter.android", sent.getPackage());
		assertEquals("txt url", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void withoutTheAppItsStorePageOpens() throws Exception {
		JavaUtil.sendTwitter("txt", "url", image());
		Launch.idle();
		Intent twitter = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals("market://details?id=com.twitter.android", twitter.getDataString());
		JavaUtil.sendFacebook("txt", "url", image());
		Launch.idle();
		assertEquals("market://details?id=com.facebook.katana", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
