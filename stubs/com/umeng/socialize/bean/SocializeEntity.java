/* Stand-in for Umeng share's SocializeEntity: the service a post went through. */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
