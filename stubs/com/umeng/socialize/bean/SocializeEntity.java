// Stand-in for umeng share's SocializeEntity, the share entity a service reports with; this
// stand-in keeps nothing in it.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
