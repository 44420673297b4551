package com.welrozo.urc;

interface IrControllerService {
    void changeToChannelByPid(int pid);
    void changeToChannelByName(String name);
    void changeToPrevChannel();
    void changeToNextChannel();
    boolean isConfigured();
    void volumeUp();
    void volumeDown();
    boolean isIRDongleConnected();
    int getConfiguredProvinceId();
    String getConfiguredProvinceName();
    int getConfiguredCityId();
    String getConfiguredCityName();
    String getConfiguredOperatorId();
    String getConfiguredStbId();
    String getConfiguredOperatorName();
    String getConfiguredStbName();
    String getConfiguredSignalSource();
    void setConfiguredSignalSource(String source);
}
