/*
 * Tests the cleaning tools end to end. Each screen test starts a StubServer, fakes Wi-Fi, opens
 * MainActivity's Tools tab, taps an entry and builds the activity that entry starts. It then
 * checks the per-category size texts before and after deleting checked rows. Files are made with
 * exact byte lengths under a temporary folder or /sdcard/tencent, so every expected size is a sum
 * of those lengths. The Media provider feeds the speed-up scan through its static paths list. The
 * lower-level tests call FileUtils, the cache scanners and the list adapters directly.
 */
package com.welvavo.wnwxqsdz;

import static com.welvavo.wnwxqsdz.TestHost.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvilio.qllibcsj.Sjjsctivity;
import com.norvilio.qllibcsj.WxOrQQActivity;
import com.norvilio.qllibcsj.adapter.BaseListAdapter;
import com.norvilio.qllibcsj.adapter.GroupListAdapter;
import com.norvilio.qllibcsj.adapter.JunkFileAdapter;
import com.norvilio.qllibcsj.model.FileItem;
import com.norvilio.qllibcsj.model.GroupItem;
import com.norvilio.qllibcsj.scan.CacheResult;
import com.norvilio.qllibcsj.scan.CacheScanner;
import com.norvilio.qllibcsj.scan.FileUtils;
import com.norvilio.qllibcsj.scan.QqCacheScanner;
import com.norvilio.qllibcsj.scan.StorageState;
import com.welvavo.stub.StubServer;
import com.welvavo.wnwxqsdz.activity.MainActivity;
import com.welvavo.wnwxqsdz.activity.SoftManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CleanTest {
	/**
	 * This is the shared folder that the WeChat and QQ scans read; tearDown removes it after every
	 * test.
	 */
	private static final File TENCENT = new File("/sdcard/tencent");
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Records whether /sdcard was missing before the test, so tearDown deletes it only when the
	 * test created it.
	 */
	private boolean madeSdcard;
	private StubServer server;

	/** The media store the clean & speed-up scan reads: a count query, then the files' _data. */
	public static class Media extends ContentProvider {
		/**
		 * The list is static because Robolectric creates the provider instance itself; the
		 * speed-up test assigns it before registering the provider.
		 */
		static List<String> paths = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
			// A non-null projection marks the count query and gets one row holding paths.size(). A
			// null projection gets one _data row per path, in list order.
			MatrixCursor c = new MatrixCursor(projection != null ? projection : new String[] { "_data" });
			if (projection != null) {
				c.addRow(new Object[] { paths.size() });
			} else {
				paths.forEach(p -> c.addRow(new Object[] { p }));
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String sel, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String sel, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		madeSdcard = !TENCENT.getParentFile().exists();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		// Removes the symlink that the WeChat test makes. File.delete removes the link itself, not
		// the folder it points to.
		new File("/sdcard/Tencent").delete();
		delete(TENCENT);
		if (madeSdcard) {
			TENCENT.getParentFile().delete();
		}
	}

	/**
	 * Deletes depth-first because a non-empty directory cannot be deleted. listFiles returns null
	 * for plain files and missing paths, and that ends the recursion.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	/**
	 * setLength gives the file an exact size without writing any content, so each file's byte
	 * count in the assertions is the size passed here.
	 */
	private static File file(File dir, String path, long size) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			r.setLength(size);
		}
		return f;
	}

	/** Starts MainActivity as the app does, taps the Tools tab's entry and builds the screen it starts. */
	private <T extends Activity> T open(int entry, Class<T> type) throws Exception {
		server = new StubServer();
		server.start();
		server.pointAppConfigHere();
		TestHost.connectWifi("HomeWiFi", "127.0.0.8", -55);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_operation);
		TestHost.idle();
		main.findViewById(entry).performClick();
		TestHost.idle();
		// The tap only queues the intent. Asserting its target class catches a wrong entry before
		// the screen is built.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		// Waits until normal_bottom is visible before returning, so callers read sizes only after
		// the screen has settled.
		TestHost.waitFor(() -> screen.findViewById(R.id.normal_bottom).getVisibility() == View.VISIBLE);
		return screen;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestHost.idle();
	}

	private static void tab(Activity a, int index) {
		((ViewGroup) a.findViewById(R.id.clean_tabs)).getChildAt(index).performClick();
		TestHost.idle();
	}

	/** Taps the check mark of the row at position in the list shown now. */
	private static BaseListAdapter checkRow(Activity a, int listId, int position) {
		AbsListView list = a.findViewById(listId);
		BaseListAdapter adapter = (BaseListAdapter) list.getAdapter();
		// getView builds a fresh row for that position. Clicking its image2 toggles the item's
		// checked flag and the adapter's selectedCount.
		adapter.getView(position, null, list).findViewById(R.id.image2).performClick();
		TestHost.idle();
		return adapter;
	}

	private static void assertSizes(Activity a, String total, String tabs) {
		assertEquals(total, ((TextView) a.findViewById(R.id.clean_total)).getText().toString());
		assertEquals(tabs, texts(a.findViewById(R.id.clean_tabs)));
	}

	@Test
	public void speedUpSortsMediaFilesAndDeletesChecked() throws Exception {
		File root = tmp.getRoot();
		// This timestamp is forty days in the past and is used to age two files out of the
		// recent-files tab.
		long old = System.currentTimeMillis() - 40L * 24 * 3600 * 1000;
		File data = file(root, "Android/data/com.some.app/f.png", 17);
		// The list mixes media types, an app-data file, a WeChat file and a file over 10 MB. It
		// also holds a file under /sdcard/tencent, a directory and a missing path, which must not
		// be counted.
		Media.paths = Arrays.asList(file(root, "a.jpg", 3).getPath(), file(root, "b.mp4", 5).getPath(),
				file(root, "c.mp3", 7).getPath(), file(root, "d.pdf", 11).getPath(), file(root, "e.apk", 13).getPath(),
				data.getPath(), file(root, "tencent/MicroMsg/g.TXT", 19).getPath(),
				file(root, "big.dat", 10 * 1024 * 1024 + 1).getPath(), file(TENCENT, "s.jpg", 1000).getPath(),
				root.getPath(), new File(root, "gone.jpg").getPath());
		new File(root, "tencent/MicroMsg/g.TXT").setLastModified(old);
		new File(root, "big.dat").setLastModified(old);
		Robolectric.setupContentProvider(Media.class, "media");

		Sjjsctivity clean = open(R.id.qljs_item, Sjjsctivity.class);
		// Images 20 B is a.jpg 3 plus f.png 17, and documents 30 B is d.pdf 11 plus g.TXT 19.
		// Recent 56 B is 3+5+7+11+13+17, every file except the two aged ones. The 1000 B of s.jpg,
		// the root directory and gone.jpg appear in no tab.
		assertEquals("图片\n20 B\n视频\n5 B\n音频\n7 B\n文档\n30 B\n安装包\n13 B\n大文件\n10.0 MB\n最近文件\n56 B\n微信文件\n19 B\n应用数据\n17 B\n",
				texts(clean.findViewById(R.id.clean_tabs)));
		// Tab 8 is the app-data tab; its only row is the com.some.app entry at 17 B.
		tab(clean, 8);
		AbsListView list = clean.findViewById(R.id.clean_list);
		assertEquals("已卸载\n缓存17 B\n", texts(list.getAdapter().getView(0, null, list)));
		assertEquals(1, checkRow(clean, R.id.clean_list, 0).selectedCount);
		click(clean, R.id.btn_delete);
		assertFalse(data.exists());
		assertTrue(new File(root, "a.jpg").exists());
		// Deleting f.png takes 17 B from images (20 to 3), recent (56 to 39) and app data (17 to
		// 0); the other tabs keep their sizes.
		assertEquals("图片\n3 B\n视频\n5 B\n音频\n7 B\n文档\n30 B\n安装包\n13 B\n大文件\n10.0 MB\n最近文件\n39 B\n微信文件\n19 B\n应用数据\n0 B\n",
				texts(clean.findViewById(R.id.clean_tabs)));
		// The app-data list is now empty, so the empty view shows.
		assertEquals(View.VISIBLE, clean.findViewById(R.id.empty_view).getVisibility());
	}

	@Test
	public void softManagerUninstallsCheckedApp() throws Exception {
		// Installs two apps with flags 0 and known labels and version names, so the list has rows
		// to check.
		for (String name : new String[] { "Notes", "Maps" }) {
			PackageInfo p = new PackageInfo();
			p.packageName = "com.example." + name.toLowerCase();
			p.versionName = "1.0";
			p.applicationInfo = new ApplicationInfo();
			p.applicationInfo.packageName = p.packageName;
			p.applicationInfo.nonLocalizedLabel = name;
			p.applicationInfo.flags = 0;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
		}
		SoftManagerActivity soft = open(R.id.cxgl_item, SoftManagerActivity.class);
		// With nothing checked, delete shows a prompt dialog and starts no uninstall.
		click(soft, R.id.btn_delete);
		assertEquals("请选中要删除的应用！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		AbsListView list = soft.findViewById(R.id.file_listview);
		// The test does not fix row order, so it looks up positions by package name.
		int notes = packages(list.getAdapter()).indexOf("com.example.notes");
		assertTrue(packages(list.getAdapter()).contains("com.example.maps"));
		assertTrue(texts(list.getAdapter().getView(notes, null, list)).startsWith("Notes\n版本：1.0\n"));
		checkRow(soft, R.id.file_listview, notes);
		click(soft, R.id.btn_delete);
		// Delete starts an ACTION_DELETE intent with a package: URI and drops that row from the
		// adapter at once, while the other app stays listed.
		Intent uninstall = shadowOf(soft).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.notes", uninstall.getDataString());
		assertFalse(packages(list.getAdapter()).contains("com.example.notes"));
		assertTrue(packages(list.getAdapter()).contains("com.example.maps"));
	}

	private static List<String> packages(Adapter adapter) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add(((FileItem) adapter.getItem(i)).packageName);
		}
		return out;
	}

	@Test
	public void weChatCleanDeletesCheckedImages() throws Exception {
		File mm = new File(TENCENT, "MicroMsg");
		// The user folder has a 32-character hex name. The cache-scanner test shows that a folder
		// with a 31-character name is not scanned.
		File user = new File(mm, "0123456789abcdef0123456789abcdef");
		file(mm, "xlog/a.xlog", 2);
		File image = file(user, "image2/b.jpg", 3);
		File thumb = file(user, "video/c.jpg", 7);
		File video = file(user, "video/c.mp4", 5);
		file(user, "voice2/d.amr", 11);
		file(user, "Download/e.apk", 13);
		Files.createSymbolicLink(Paths.get("/sdcard/Tencent"), TENCENT.toPath()); // one folder, two spellings

		WxOrQQActivity wx = open(R.id.wxql_item, WxOrQQActivity.class);
		assertEquals("微信清理", ((TextView) wx.findViewById(R.id.title_text)).getText().toString());
		// The total 41 B is 2+3+7+5+11+13. Images 10 B is b.jpg 3 plus the video thumbnail c.jpg
		// 7, while c.mp4 counts as video. Each file is counted once even though the folder can be
		// reached by both spellings.
		assertSizes(wx, "41 B", "垃圾文件\n2 B\n图片\n10 B\n视频\n5 B\n语音\n11 B\n文件\n13 B\n");
		tab(wx, 1);
		// On the images tab, check_all marks both pictures. Delete removes them and leaves c.mp4,
		// so the total drops by 10 to 31 B.
		click(wx, R.id.check_all);
		click(wx, R.id.btn_delete);
		assertFalse(image.exists() || thumb.exists());
		assertTrue(video.exists());
		assertSizes(wx, "31 B", "垃圾文件\n2 B\n图片\n0 B\n视频\n5 B\n语音\n11 B\n文件\n13 B\n");
	}

	@Test
	public void qqCleanDeletesCheckedLog() throws Exception {
		File log = file(TENCENT, "MobileQQ/log/a.log", 2);
		File recv = new File(TENCENT, "QQfile_recv");
		file(recv, "b.png", 3);
		file(recv, "c.mp4", 5);
		file(recv, "d.mp3", 7);
		File apk = file(recv, "e.apk", 11);

		WxOrQQActivity qq = open(R.id.qqql_item, WxOrQQActivity.class);
		assertEquals("QQ清理", ((TextView) qq.findViewById(R.id.title_text)).getText().toString());
		// The total 28 B is log 2 + png 3 + mp4 5 + mp3 7 + apk 11; the mp3 is counted in the
		// voice tab.
		assertSizes(qq, "28 B", "垃圾文件\n2 B\n图片\n3 B\n视频\n5 B\n语音\n7 B\n文件\n11 B\n");
		// Row 0 of the first tab is the 2-byte log file.
		checkRow(qq, R.id.clean_list, 0);
		click(qq, R.id.btn_delete);
		assertFalse(log.exists());
		assertSizes(qq, "26 B", "垃圾文件\n0 B\n图片\n3 B\n视频\n5 B\n语音\n7 B\n文件\n11 B\n");

		tab(qq, 4);
		AbsListView files = qq.findViewById(R.id.clean_list);
		// Tab 4 lists files. The row's v1 view opens a details dialog whose message starts with
		// the file's path.
		View detail = files.getAdapter().getView(0, null, files).findViewById(R.id.v1);
		assertEquals(View.VISIBLE, detail.getVisibility());
		detail.performClick();
		TestHost.idle();
		android.app.AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(details).getMessage().toString().startsWith("地址:" + apk.getAbsolutePath()));
		// The dialog's negative button opens the file through an ACTION_VIEW intent.
		details.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestHost.idle();
		Intent open = shadowOf(qq).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("e.apk", open.getData().getLastPathSegment());
	}

	@Test
	public void showSizePicksUnitAndShrinksIt() {
		TextView view = new TextView(RuntimeEnvironment.getApplication());
		// The expected texts show the rules. Bytes never get a decimal. 1536 becomes 1.5 KB and
		// 1572864 becomes 1.5 MB. 100 KB still shows 100.0, while 101 KB and 150 MB drop the
		// decimal.
		long[] sizes = { 1023, 1536, 100 * 1024, 101 * 1024, 1572864, 157286400, 3L << 30 };
		String[] want = { "1023 B", "1.5 KB", "100.0 KB", "101 KB", "1.5 MB", "150 MB", "3.0 GB" };
		for (int i = 0; i < sizes.length; i++) {
			FileUtils.showSize(sizes[i], view);
			Spanned shown = (Spanned) view.getText();
			assertEquals(want[i], shown.toString());
			RelativeSizeSpan[] spans = shown.getSpans(0, shown.length(), RelativeSizeSpan.class);
			assertEquals(1, spans.length);
			// Exactly one RelativeSizeSpan covers just the unit. In "1.5 KB" the space is at index
			// 3, so the span runs from 4 to the end at 6.
			assertEquals(want[i], want[i].indexOf(' ') + 1, shown.getSpanStart(spans[0]));
			assertEquals(shown.length(), shown.getSpanEnd(spans[0]));
		}
	}

	@Test
	public void listMatchingFilesWalksAllFolders() throws Exception {
		// A QqCacheScanner with no handler is put into the shared StorageState field before
		// listMatchingFiles runs.
		StorageState.qqScanner = new QqCacheScanner(null);
		File root = tmp.getRoot();
		file(root, "a/b/x.JPG", 1);
		file(root, "a/z.png", 2);
		file(root, "y.txt", 4);
		// Extensions match without regard to case (x.JPG matches jpg), and the walk goes into
		// nested folders.
		assertEquals(Arrays.asList("x.JPG", "z.png"), names(FileUtils.listMatchingFiles(root, new String[] { "jpg", "png" }, null, 1)));
		assertEquals(Arrays.asList("x.JPG", "y.txt", "z.png"), names(FileUtils.listMatchingFiles(root, null, null, 1)));
		// Matching is by name ending, with one hit per list entry. x.JPG ends in both jpg and pg,
		// so it is returned twice; z.png matches neither.
		assertEquals(Arrays.asList("x.JPG", "x.JPG"), names(FileUtils.listMatchingFiles(root, new String[] { "jpg", "pg" }, null, 1)));
		// A missing root gives an empty list.
		assertTrue(FileUtils.listMatchingFiles(new File(root, "none"), null, null, 1).isEmpty());
	}

	private static List<String> names(List<FileItem> items) {
		return items.stream().map(i -> i.name).sorted().collect(Collectors.toList());
	}

	@Test
	public void cacheScannersSortCategoriesAndTotals() throws Exception {
		File mm = new File(TENCENT, "MicroMsg");
		file(mm, "crash/a", 1);
		file(mm, "0123456789abcdef0123456789abcdef/image/b.png", 2);
		File second = new File(mm, "fedcba9876543210fedcba9876543210");
		file(second, "video/c.png", 4);
		file(second, "video/c.mp4", 8);
		file(second, "video/c.txt", 16);
		file(mm, "0123456789abcdef0123456789abcde/image2/d.jpg", 32);
		file(TENCENT, "MobileQQ/diskcache/x", 64);
		file(TENCENT, "QQfile_recv/p.jpg", 128);
		file(TENCENT, "QQfile_recv/q.rar", 256);
		file(TENCENT, "QQfile_recv/r.doc", 512);
		List<Integer> ends = new ArrayList<>();
		// Only messages with a null obj are recorded. The test waits for what values 110 and 111
		// in this list before it reads scanner results.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj == null) {
					ends.add(msg.what);
				}
			}
		};

		CacheScanner wx = new CacheScanner(handler);
		StorageState.wxScanner = wx;
		wx.startScan();
		TestHost.waitFor(() -> ends.contains(110));
		assertSizes(wx, 15, 1, 6, 8, 0, 0);
		// Recomputing the totals leaves every size unchanged.
		wx.refreshTotals();
		assertSizes(wx, 15, 1, 6, 8, 0, 0);

		QqCacheScanner qq = new QqCacheScanner(handler);
		StorageState.qqScanner = qq;
		qq.scanQqCaches();
		TestHost.waitFor(() -> ends.contains(111));
		// QQ total 448 is diskcache 64 + p.jpg 128 + q.rar 256. q.rar fills the apkSize slot, and
		// the 512 B of r.doc are not counted.
		assertSizes(qq, 448, 64, 128, 0, 0, 256);
	}

	private static void assertSizes(CacheResult r, long... want) {
		// The wanted values are in this order: total, log, image, video, audio, apk.
		assertArrayEquals(want, new long[] { r.total, r.logSize, r.imageSize, r.videoSize, r.audioSize, r.apkSize });
	}

	@Test
	public void checkMarksToggleRowsGroupsAndAll() throws Exception {
		FileItem a = new FileItem();
		FileItem b = new FileItem();
		a.path = b.path = "/none";
		JunkFileAdapter files = new JunkFileAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(a, b), null);
		View check = files.getView(0, null, null).findViewById(R.id.image2);
		// A second tap on the same check mark unchecks the item and brings selectedCount back to
		// 0.
		check.performClick();
		assertTrue(a.checked && !b.checked);
		assertEquals(1, files.selectedCount);
		check.performClick();
		assertFalse(a.checked);
		assertEquals(0, files.selectedCount);

		GroupItem group = new GroupItem();
		group.files.add(b);
		GroupListAdapter groups = new GroupListAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(group), null);
		// Checking a group also checks its files, and the adapter counts it as one selection.
		groups.getView(0, null, null).findViewById(R.id.image2).performClick();
		assertTrue(group.checked && b.checked);
		assertEquals(1, groups.selectedCount);

		SoftManagerActivity soft = Robolectric.buildActivity(SoftManagerActivity.class).setup().get();
		TestHost.waitFor(() -> soft.findViewById(R.id.normal_bottom).getVisibility() == View.VISIBLE);
		AbsListView list = soft.findViewById(R.id.file_listview);
		ImageView all = soft.findViewById(R.id.check_all);
		// check_all is clicked twice. The first click checks every row and shows the on drawable;
		// the second clears them all and shows the off drawable.
		for (boolean checked : new boolean[] { true, false }) {
			click(soft, R.id.check_all);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				assertEquals(checked, ((FileItem) list.getAdapter().getItem(i)).checked);
			}
			assertEquals(checked ? list.getAdapter().getCount() : 0, ((BaseListAdapter) list.getAdapter()).selectedCount);
			assertEquals(checked ? R.drawable.ic_check_on : R.drawable.ic_check_off,
					shadowOf(all.getDrawable()).getCreatedFromResId());
		}
	}
}
