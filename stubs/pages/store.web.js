// Placeholder page bundle served by stub.backend (a stand-in for the app's page server): the store page.
document.title = 'store'; document.body.textContent = 'store';
