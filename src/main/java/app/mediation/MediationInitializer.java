package app.mediation;

import com.bytedance.msdk.adapter.gdt.base.config.MediationInitConfig;

/** Handed to the mediation SDK, which calls it with its config. */
public interface MediationInitializer {
    void initialize(MediationInitConfig config);
}
