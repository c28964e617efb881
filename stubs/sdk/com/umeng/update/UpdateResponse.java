// Stand-in for the Umeng update SDK (com.umeng.update.UpdateResponse): the reply of an update check (this stand-in never has one to offer).
package com.umeng.update;

public class UpdateResponse {
}
