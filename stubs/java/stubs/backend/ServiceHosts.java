// Part of the backend stand-in: the other hosts: the licence server (always refuses), the version checks, the error log upload.
package stubs.backend;

public class ServiceHosts {

	private final Store store;

	public ServiceHosts(Store store) {
		this.store = store;
	}

	public Reply handle(Request r) {
		String where = r.host + r.path;
		switch (where) {
			case "util.vendor-one.example/build/app_check.php":
				return Reply.json(Json.obj("allowed", false, "reason", "LICENCE_NOT_VALID").toString());
			case "version.example/version.php":
			case "app.partner-one.example/version.php":
				return Reply.json(Json.obj("minver", Json.obj("android", store.config.optString("min_android_version", "1"))).toString());
			case "karaoke.vendor-one.example/mobile/backend/httpdocs/upload/logs.php":
				return log(r);
		}
		return null;
	}

	/** Keeps what arrives: query, content type, body and its form parts. */
	private Reply log(Request r) {
		Store.LogUpload log = new Store.LogUpload();
		log.query = r.rawQuery;
		log.contentType = r.contentType;
		log.body = r.body;
		log.parts.putAll(r.parts);
		log.user = r.user != null ? r.user.id : r.param("userid");
		log.time = System.currentTimeMillis();
		store.logs.add(log);
		return Reply.ok("");
	}
}
