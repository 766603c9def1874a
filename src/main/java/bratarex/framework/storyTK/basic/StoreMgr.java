package bratarex.framework.storyTK.basic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/***
 * save file manager.
 *
 */
public class StoreMgr {

	/** save file root path. */
	private String savePath = Config.iRootPath;

	/** save file parameter. */
	private Properties params = new Properties();
	
	/**
	 * constructor.
	 * 
	 * @param path the save file path.
	 */
	public StoreMgr(final String path) {
		// Null when the folder can not be created, so later file names start with "null".
		savePath = Util.createFolder(path);		
	}
	
	/**
	 * Set the save data value.
	 * 
	 * @param key the save data key.
	 * @param value the save data value.
	 */
	public void setValue(final String key, final Object value) {
		if (key == null) {
			return;
		}
		
		// A null value removes the key.
		if (value == null) {
			if (this.params.containsKey(key)) {
				this.params.remove(key);
			}
		} else {
			this.params.setProperty(key, value.toString());
		}
	}

	/**
	 * Set the save datas.
	 * 
	 * @param params the datas.
	 */
	public void setValues(final HashMap<String, String> params) {
		if (params == null) {
			return;
		}
		
		Iterator<String> keyIt = params.keySet().iterator();
		String key = null;
		String value = null;
		
		while (keyIt.hasNext()) {
			key = keyIt.next();
			value = params.get(key);
			if (value == null) {
				// A null value is stored as an empty string, unlike setValue, where a null value
				// removes the key.
				value = "";
			}
			this.params.setProperty(key, value);
		}
	}
	
	/**
	 * Get the save data.
	 * 
	 * @param key The save data key.
	 * @return The save data value.
	 */
	public String getValue(final String key) {
		String value = this.params.getProperty(key);
		
		if (value != null) {
			// load() reads the file as UTF-8, the way save() writes it, so stored values and
			// values set in memory are the same text.
			value = value.trim();
		}
		
		return value;
	}
			
	/**
	 * Get the save file timestamp.
	 * 
	 * @return the save file timestamp.
	 */
	public long getTimeStamp() {
		try {
			// Returns 0 when no save has been made or loaded, or when the stored text is not a
			// number.
			return Long.parseLong(this.params.getProperty("TIMESTAMP"));
		} catch (Exception e) {
			Util.logError("Fail to get timestamp.", e);
		}
		return 0;
	}

	/**
	 * Get all datas.
	 * 
	 * @return the all datas.
	 */
	public HashMap<String, String> getAll() {
		HashMap<String, String> values = new HashMap<String, String>();
		
		Iterator<Object> it = this.params.keySet().iterator();
		String key = null;
		while (it.hasNext()) {
			key = (String) it.next();
			values.put(key, this.getValue(key));
		}
		
		return values;
	}

	/**
	 * Save datas.
	 * 
	 * @param index The save file's index.
	 * 
	 * @return true if save is success, else false.
	 */
	public boolean save(final int index) {
		boolean result = true;
		File file = new File(savePath + index + ".sav");
		OutputStreamWriter writer = null;
		FileOutputStream fout = null;
		Iterator<Object> keyIt = null;
		String key = null;
		
		try {
			if (!file.exists()) {
				file.createNewFile();
			}

			fout = new FileOutputStream(file);
			writer = new OutputStreamWriter(fout, "UTF-8");
			writer.write("#Please do not change by manual.");
			writer.write("#\n");

			// The timestamp is stored among the user keys, so getAll() after a save also returns
			// "TIMESTAMP", and a caller's key of that name is overwritten.
			this.params.setProperty(
					"TIMESTAMP", Long.toString(System.currentTimeMillis()));
			
			keyIt = this.params.keySet().iterator();
			while (keyIt.hasNext()) {
				key = (String) keyIt.next();
				// Backslashes and line breaks in a value are escaped, so that load() reads the
				// value back as it was set.
				writer.write(key + "=" + this.params.getProperty(key).replace("\\", "\\\\")
						.replace("\n", "\\n").replace("\r", "\\r") + "\n");
			}

			writer.flush();
		} catch (Exception e) {
			Util.logError("Fail to save.", e);
			result = false;
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
				if (fout != null) {
					fout.close();
				}
			} catch (Exception e) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Load saved datas.
	 * 
	 * @param index The save file index.
	 * 
	 * @return True if the load is success, else false.
	 */
	public boolean load(final int index) {
		boolean result = true;
		FileInputStream fis = null;

		try {
			// The old data is cleared before opening the file, so a failed load leaves the store
			// empty rather than unchanged.
			this.params.clear();
			fis = new FileInputStream(savePath + index + ".sav");
			this.params.load(new InputStreamReader(fis, "UTF-8"));
		} catch (Exception e) {
			result = false;
			Util.logError("Fail to load.", e);
		} finally {
			try {
				// fis is null when the file could not be opened; the resulting exception is
				// swallowed here.
				fis.close();
			} catch (Exception e) {
			}
		}

		return result;
	}
}
