// Stand-in for the bytedance SDK class com.bytedance.msdk.adapter.gdt.base.config.MediationInitConfig: only the members this app calls.
package com.bytedance.msdk.adapter.gdt.base.config;

public class MediationInitConfig {
}
