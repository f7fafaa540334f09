// Parse Server (npm parse-server) on PostgreSQL for the app, on 127.0.0.1:1337/parse.
// Started by start.sh; the defaults below are the ones the app's Configs uses.
'use strict';
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const env = process.env;
const PORT = parseInt(env.PORT || '1337', 10);
const SERVER_URL = `http://127.0.0.1:${PORT}/parse`;

const server = new ParseServer({
  appId: env.APP_ID || 'daldabex',
  clientKey: env.CLIENT_KEY || 'daldabex-client-key',
  masterKey: env.MASTER_KEY || 'daldabex-master-key',
  databaseURI: env.DATABASE_URI,
  serverURL: SERVER_URL,
  publicServerURL: SERVER_URL,
  appName: 'Daldabex',
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  // PostgreSQL has no GridFS: files go to <cwd>/files
  filesAdapter: new FSFilesAdapter(),
  push: { adapter: require('../stubs/push-adapter') },
  emailAdapter: require('../stubs/email-adapter'),
  // what an app on the 1.17 SDK expects of its server
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
});

server.start().then(() => {
  const app = express();
  app.use('/parse', server.app);
  app.listen(PORT, '127.0.0.1', () => console.log('[parse] listening on ' + SERVER_URL));
}).catch(err => {
  console.error('[parse] failed to start:', err);
  process.exit(1);
});
