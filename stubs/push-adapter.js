// Stand-in for the push service (no FCM/GCM on this machine): a Parse Server push adapter that
// records each push on stdout instead of delivering it. Parse Server hands it only installations
// that have a deviceToken; every push still leaves its _PushStatus row.
'use strict';

module.exports = {
  getValidPushTypes() {
    return ['android', 'ios'];
  },
  send(body, installations, pushStatus) {
    console.log('[push] ' + JSON.stringify({
      pushStatus,
      data: body.data,
      to: installations.map(i => ({ installationId: i.installationId, userID: i.userID })),
    }));
    return Promise.resolve(installations.map(i => ({
      transmitted: true,
      device: { deviceType: i.deviceType, deviceToken: i.deviceToken },
    })));
  },
};
