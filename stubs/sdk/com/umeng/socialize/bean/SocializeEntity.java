// Stand-in for the Umeng share SDK (com.umeng.socialize.bean.SocializeEntity): the shared item a share reply names.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
