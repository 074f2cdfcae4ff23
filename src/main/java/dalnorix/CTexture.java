/*
 * Static helper that takes a context and a file name and fetches the context's asset manager.
 */
package dalnorix;

import android.content.Context;

public class CTexture {

	public static void LoadAssetsFile(Context context,String file_name){
		context.getAssets();
	}
}
