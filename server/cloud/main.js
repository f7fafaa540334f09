// Cloud functions that the app calls with ParseCloud.callFunctionInBackground.
'use strict';

// userId, reportMessage: marks the user reported (a client may not write another user's row).
Parse.Cloud.define('reportUser', async request => {
  const { userId, reportMessage } = request.params;
  const user = await new Parse.Query(Parse.User).get(userId, { useMasterKey: true });
  user.set('isReported', true);
  user.set('reportMessage', reportMessage);
  await user.save(null, { useMasterKey: true });
  return user;
});

// someKey: the receiving user's objectId, data: the text. Pushes to the installations whose
// "userID" is that user.
Parse.Cloud.define('pushAndroid', async request => {
  const { someKey, data } = request.params;
  const query = new Parse.Query(Parse.Installation);
  query.equalTo('userID', someKey);
  await Parse.Push.send({ where: query, data: { alert: data } }, { useMasterKey: true });
  return 'Push sent';
});

// A request's "prayers" counts its prayers: +1 for each new prayer, -1 for each deleted one.
Parse.Cloud.afterSave('Prayers', async request => {
  if (request.original) return;
  const story = request.object.get('storyPointer');
  story.increment('prayers', 1);
  await story.save(null, { useMasterKey: true });
});

Parse.Cloud.afterDelete('Prayers', async request => {
  const story = request.object.get('storyPointer');
  story.increment('prayers', -1);
  await story.save(null, { useMasterKey: true });
});
