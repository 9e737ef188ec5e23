package com.drarilia.ui.postcard;

import com.drarilia.AppTestCase;
import com.drarilia.db.dao.PostcardDAO;
import com.drarilia.model.UserModel;
import com.google.gson.JsonArray;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Setup shared by the postcard tests: real small JPEGs, cards on the stand-in server. */
abstract class PostcardTestCase extends AppTestCase {

	protected static PostcardDAO dao() {
		return PostcardDAO.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Writes a real JPEG of w x h pixels. */
	protected static File jpeg(File f, int w, int h) {
		try {
			f.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
			return f;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Takes every card the server still holds for the user, so the cards added later are all it gets. */
	protected static void drain(UserModel u) {
		while (api("/api/postcard/read_postcard", "u_id", u.getU_id()).getAsJsonArray("data").size() > 0)
			;
	}

	/** Sends cards as author ("key,secs,lon,lat|" each); returns their ids in reply order. */
	protected static String[] addCards(UserModel author, String imageinfostr) {
		JsonArray a = api("/api/postcard/add_postcard", "u_id", author.getU_id(), "imageinfostr", imageinfostr)
				.getAsJsonArray("data");
		String[] ids = new String[a.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = a.get(i).getAsJsonObject().get("p_id").getAsString();
		return ids;
	}

	protected static String cardField(String pId, String viewer, String field) {
		return api("/api/postcard/veiw_card_by_id", "p_id", pId, "u_id", viewer).getAsJsonObject("data")
				.getAsJsonObject("cardinfo").get(field).getAsString();
	}
}
